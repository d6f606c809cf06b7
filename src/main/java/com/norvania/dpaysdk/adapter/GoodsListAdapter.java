/*
 * Adapts a fixed list of goods to a list view, showing each item's image, name and price with the
 * app's currency name. Rows are recycled through a view holder kept in the view's tag. The image
 * is reset to a default drawable on each bind, and a remote image is loaded only when the goods
 * have a non-empty image value.
 */
package com.norvania.dpaysdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.dpaysdk.DPayManager;
import com.norvania.dpaysdk.entity.DPayGoods;
import com.norvania.dpaysdk.resource.ResourceUtil;
import com.norvania.dpaysdk.ui.ImageLoader;

import java.util.ArrayList;

@SuppressWarnings("static-access")
public class GoodsListAdapter extends BaseAdapter {
	
	protected ArrayList<DPayGoods> goods = null;
	private LayoutInflater inflater;

	public GoodsListAdapter(Context context, ArrayList<DPayGoods> goods) {
		// A null list is replaced by an empty one, so getCount and getGoods need no null checks.
		if (goods == null) {
			this.goods = new ArrayList<DPayGoods>();
		}else {
			this.goods = goods;
		}
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return getGoods(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder = null;
		if(convertView == null){
			// 处理RenderInflation, 不需屏蔽lint: "Avoid passing null as the view root..."
			convertView = inflater.inflate(ResourceUtil.getLayoutId("dpay_goods_list_item") , parent, false);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (GoodsViewHolder) convertView.getTag();
		}

		// Resetting first keeps a recycled row from showing the previous item's picture while
		// loading, or when the new item has no image.
		holder.image.setImageDrawable(ResourceUtil.getDrawable("dpay_default_image"));

		bindView(position, holder);
		
		return convertView;
	}

	private GoodsViewHolder createViewHolder(View convertView) {
		GoodsViewHolder holder = new GoodsViewHolder();
		holder.image = (ImageView) convertView.findViewById(ResourceUtil.getViewId("dpay_goods_image"));
		holder.name = (TextView) convertView.findViewById(ResourceUtil.getViewId("dpay_goods_name"));
		holder.discountPrice = (TextView) convertView.findViewById(ResourceUtil.getViewId("dpay_discount_price"));
		
		return holder;
	}
	
	private void bindView(int position, GoodsViewHolder holder) {
		DPayGoods goods = getGoods(position);
		
		holder.name.setText(goods.name);
		// A price of 12.5 shows as "12.50" followed directly by the currency name, with no space.
		holder.discountPrice.setText(String.format("%1$.2f%2$s", goods.getPrice(), DPayManager.getAppDetail().getCurrencyName()));
		
		if (TextUtils.isEmpty(goods.image) == false) {
			ImageLoader.loadImage(goods.image, holder.image);
		}
	}

	public DPayGoods getGoods(int position) {
		// No bounds check here; ArrayList.get throws IndexOutOfBoundsException for a bad position.
		return goods.get(position);
	}
	
	public static final class GoodsViewHolder {
		public ImageView image;
		public TextView name;
		public TextView discountPrice;
	}
}
