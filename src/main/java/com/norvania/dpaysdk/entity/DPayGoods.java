/*
 * Describes one goods item with its price, promotion price and quantity. It can be copied field by
 * field or passed between Android components as a Parcelable. The effective price is the promotion
 * price unless that field holds the -1 sentinel, in which case the regular price applies. The copy
 * constructor, writeToParcel and the private Parcel constructor each list the same fields, and the
 * last two must keep the same order and types, so a new field has to be added in all three places.
 */
package com.norvania.dpaysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DPayGoods implements Parcelable {

    public int id;
    public String name;
    public int type;
    public int classificationId;

    /**
     * 商品类型名称
     */
    public String classificationName;
    /**
     * 商品图片
     */
    public String image;

    public String description;
    /**
     * 售价
     */
    public float price;
    /**
     * 促销价 -1 表示没有促销价
     */
    public float promotionPrice;

    /**
     * 币种
     */
    public String unit;

    /**
     * 数量
     */
    public int count;

    public int local;
    /**
     * 商品是否可用
     */
    public boolean isAvailable;

    /**
     * Leaves promotionPrice at 0, not -1, so until it is set hasPromotionPrice returns true and
     * getPrice returns 0.
     */
    public DPayGoods() {

    }

    /**
     * Copies every field from goods, which must not be null.
     */
    public DPayGoods(DPayGoods goods) {
        id = goods.id;
        name = goods.name;
        type = goods.type;
        classificationId = goods.classificationId;
        classificationName = goods.classificationName;
        image = goods.image;
        description = goods.description;
        price = goods.price;
        promotionPrice = goods.promotionPrice;
        unit = goods.unit;
        local = goods.local;
        count = goods.count;
        isAvailable = goods.isAvailable;
    }

    /**
     * 是否有促销价
     */
    public boolean hasPromotionPrice() {
        // This is an exact float comparison against the sentinel, so only a value of exactly -1
        // counts as no promotion.
        return promotionPrice != -1;
    }

    /**
     * 真实价格, 有促销价时取促销价
     */
    public float getPrice() {
        // Example: price 10 with promotionPrice 8 gives 8, and promotionPrice -1 gives 10.
        float _price = price;
        if (promotionPrice != -1) {
            _price = promotionPrice;
        }
        return _price;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(classificationId);
        dest.writeString(classificationName);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeFloat(price);
        dest.writeFloat(promotionPrice);
        dest.writeString(unit);
        dest.writeInt(local);
        dest.writeInt(count);
        // The boolean is written as 1 or 0. On reading, any nonzero int becomes true.
        dest.writeInt(isAvailable ? 1 : 0);
    }

    private DPayGoods(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        classificationId = in.readInt();
        classificationName = in.readString();
        image = in.readString();
        description = in.readString();
        price = in.readFloat();
        promotionPrice = in.readFloat();
        unit = in.readString();
        local = in.readInt();
        count = in.readInt();
        isAvailable = in.readInt() != 0;
    }

    /**
     * createFromParcel delegates to the private constructor, which reads the fields back in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<DPayGoods> CREATOR = new Parcelable.Creator<DPayGoods>() {

        @Override
        public DPayGoods createFromParcel(Parcel source) {
            return new DPayGoods(source);
        }

        @Override
        public DPayGoods[] newArray(int size) {
            return new DPayGoods[size];
        }
    };
}
