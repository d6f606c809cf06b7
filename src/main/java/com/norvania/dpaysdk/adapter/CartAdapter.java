/*
 * Backs a list view with the current user's cart from the GoodsCache singleton, looked up by
 * DPayManager.getUserId() on each count and item access. Each row shows the name, the unit price
 * and a quantity stepper, or a fixed quantity label for goods of type NOT_CONSUMPTION. The stepper
 * changes goods.count on the item returned by the cache and reports it through the optional
 * listener. Deletion is confirmed in a dialog, removes the item by position from the cache,
 * notifies the listener and refreshes the list.
 */
package com.norvania.dpaysdk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norvania.dpaysdk.DPayConfig;
import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.GoodsCache;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.resource.ResourceUtil;

@SuppressWarnings("static-access")
public class CartAdapter extends BaseAdapter{
	
	Context context;
	/**
	 * Shared singleton; its contents decide the row count and row data.
	 */
	GoodsCache cart;
	protected LayoutInflater inflater;
	/**
	 * Optional; when null, quantity changes and deletions are not reported.
	 */
	private OnPurchaseChangeListener listener;

	public CartAdapter(Context context){
		this.context = context;
		this.cart = GoodsCache.getInstance();
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// The count follows whichever user is current at the time of the call.
		return cart.getGoods(DPayManager.getUserId()).size();
	}

	@Override
	public Object getItem(int position) {
		return getGoods(position);
	}

	public DPayGoods getGoods(int position) {
		// Positions outside 0 to count minus 1 yield null instead of throwing.
		if (position < 0 || position >= getCount()) {
			return null;
		}else {
			return cart.getGoods(DPayManager.getUserId()).get(position);
		}
	}
	
	@Override
	public long getItemId(int position) {
		DPayGoods goods = getGoods(position);
		// An out-of-range position gets id 0.
		return goods != null ? goods.id : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CartViewHolder holder = null;
		// A new row is inflated only when there is no recycled view to reuse; the holder is kept
		// in the view's tag so lookups are not repeated.
		if(convertView == null){
			// 处理RenderInflation, 不需屏蔽lint: "Avoid passing null as the view root..."
			convertView = inflater.inflate(ResourceUtil.getLayoutId("dpay_shopping_cart_item") , parent, false);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (CartViewHolder) convertView.getTag();
		}
		// Binding runs on every call because a recycled row still holds the previous item's data
		// and listeners.
		bindView(position, holder, getGoods(position));
		return convertView;
	}
	
	private void bindView(final int position, final CartViewHolder holder, final DPayGoods goods) {
		holder.name.setText(goods.name);
		// Two decimals, so a price of 3.5 shows as "单价：3.50".
		holder.purchaseInfo.setText(String.format("单价：%1$.2f", goods.getPrice()));
		holder.numberEdit.setText(goods.count+"");

		// Both branches set every visibility, because a recycled row may come from the other type.
		if (goods.type == DPayConfig.ConsumptionType.NOT_CONSUMPTION) {
			holder.narrowButton.setVisibility(View.GONE);
			holder.enlargeButton.setVisibility(View.GONE);
			holder.numberEdit.setVisibility(View.GONE);
			holder.defaultNum.setVisibility(View.VISIBLE);
		}else{
			holder.narrowButton.setVisibility(View.VISIBLE);
			holder.enlargeButton.setVisibility(View.VISIBLE);
			holder.numberEdit.setVisibility(View.VISIBLE);
			holder.defaultNum.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on each bind so they capture this row's goods and position.
		holder.narrowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count never drops below 1; at 1 the text is rewritten and the listener is
				// still notified.
				if (goods.count > 1) {
					goods.count--;
				}
				holder.numberEdit.setText(goods.count + "");
				if (listener != null) {
					listener.onPurchaseChanged(goods);
				}
			}
		});
		
		holder.enlargeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Increments stop at 999999; at that value a toast is shown and the count is
				// unchanged.
				if (goods.count != 999999) {
					goods.count++;
					holder.numberEdit.setText(goods.count + "");
					if (listener != null) {
						listener.onPurchaseChanged(goods);
					}
				}else {
					Toast.makeText(context, ResourceUtil.getString("dpay_max_number"), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		holder.trashButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
						.setMessage(ResourceUtil.getString("dpay_confirm_delete"))
						.setPositiveButton(ResourceUtil.getString("dpay_cancel"), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setNegativeButton(ResourceUtil.getString("dpay_confirm"), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								dialog.dismiss();
								// Removes by the position captured at bind time;
								// notifyDataSetChanged then re-binds every row, so captured
								// positions are renewed.
								cart.removeGoodsAt(DPayManager.getUserId(), position);
								if (listener != null) {
									// The listener receives the goods that were just removed.
									listener.onPurchaseChanged(goods);
								}
								notifyDataSetChanged();
							}
						})
						.create().show();
				
			}
		});
	}
	
	public void setOnPurchaseChangeListener(OnPurchaseChangeListener listener){
		this.listener = listener;
	}
	
	private CartViewHolder createViewHolder(View view) {
		CartViewHolder holder = new CartViewHolder();
		holder.name = (TextView) view.findViewById(ResourceUtil.getViewId("dpay_goods_name"));
		holder.purchaseInfo = (TextView) view.findViewById(ResourceUtil.getViewId("dpay_tv_purchase_info"));
		holder.numberEdit = (EditText) view.findViewById(ResourceUtil.getViewId("dpay_goods_number"));
		holder.trashButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("dpay_btn_trash"));
		holder.narrowButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("dpay_narrow"));
		holder.enlargeButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("dpay_enlarge"));
		holder.defaultNum = (TextView) view.findViewById(ResourceUtil.getViewId("dpay_default_num"));
		return holder;
	}

	/**
	 * Called after a quantity step or a deletion, with the affected goods.
	 */
	public static interface OnPurchaseChangeListener{
		public void onPurchaseChanged(DPayGoods goods);
	}
	
	/**
	 * Caches row child views found in createViewHolder, stored as the row's tag.
	 */
	static final class CartViewHolder {
		TextView name;
		EditText numberEdit;
		TextView purchaseInfo;
		ImageButton trashButton, enlargeButton, narrowButton;
		TextView defaultNum;
	}
}
