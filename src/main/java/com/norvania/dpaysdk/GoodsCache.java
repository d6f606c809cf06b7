/*
 * Keeps per-user lists of purchased goods in memory, keyed by user id in a SparseArray. addGoods
 * and addAllGoods go through mergeGoods, which either merges an item into an existing entry with
 * the same id or appends a new DPayGoods built from it. The other methods read or remove entries
 * by position or id.
 */
package com.norvania.dpaysdk;

import android.util.SparseArray;

import com.norvania.dpaysdk.entity.DPayGoods;

import java.util.ArrayList;

public class GoodsCache {
    private static GoodsCache instance;

    private SparseArray<ArrayList<DPayGoods>> goodsByUser;

    private GoodsCache() {
        goodsByUser = new SparseArray<ArrayList<DPayGoods>>();
    }

    public synchronized static GoodsCache getInstance() {
        if (instance == null) {
            instance = new GoodsCache();
        }
        return instance;
    }

    public void addGoods(int userId, DPayGoods newPurchase) {
        final ArrayList<DPayGoods> purchases = goodsByUser.get(userId);
        goodsByUser.put(userId, mergeGoods(purchases, newPurchase));
    }

    public void addAllGoods(int userId, ArrayList<DPayGoods> purchases) {
        if (null == purchases || purchases.size() <= 0) return;
        // Locks the passed list while iterating, so other code synchronizing on the same list
        // cannot change it mid-loop.
        synchronized (purchases) {
            for (final DPayGoods p : purchases) {
                addGoods(userId, p);
            }
        }
    }

    public ArrayList<DPayGoods> removeAllGoods(int userId) {
        final ArrayList<DPayGoods> purchases = goodsByUser.get(userId);
        goodsByUser.remove(userId);
        return purchases;
    }

    /**
     * Returns the cached list itself when present, so changes to it alter the cache; for an
     * unknown user a new empty list is returned but not stored.
     */
    public ArrayList<DPayGoods> getGoods(int userId) {
        final ArrayList<DPayGoods> purchases = goodsByUser.get(userId);
        return purchases == null ? new ArrayList<DPayGoods>() : purchases;
    }

    public DPayGoods removeGoodsAt(int userId, int pos) {
        final ArrayList<DPayGoods> purchases = goodsByUser.get(userId);
        return purchases != null && purchases.size() > pos ? purchases.remove(pos) : null;
    }

    /**
     * Scans from the end, so with duplicate ids the last one is removed; returns null when none
     * matches.
     */
    public DPayGoods removeGoodsById(int userId, int purchaseId) {
        final ArrayList<DPayGoods> purchases = goodsByUser.get(userId);
        if (purchases != null) {
            for (int i = purchases.size() - 1; i >= 0; i--) {
                final DPayGoods p = purchases.get(i);
                if (p.id == purchaseId) {
                    return purchases.remove(i);
                }
            }
        }
        return null;
    }

    public boolean containsGoods(int userId, DPayGoods purchase) {
        final ArrayList<DPayGoods> purchases = goodsByUser.get(userId);
        if (purchases != null) {
            int length = purchases.size();
            for (int i = 0; i < length; i++) {
                if (purchases.get(i).id == purchase.id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches on id only. For a matching id, counts are added unless the new item's type is
     * NOT_CONSUMPTION, and the sum is capped at 999999, so 999990 plus 20 gives 999999. Without a
     * match, a new DPayGoods built from newPurchase is appended, not newPurchase itself.
     */
    private ArrayList<DPayGoods> mergeGoods(ArrayList<DPayGoods> purchases, DPayGoods newPurchase) {
        if (null == purchases)
            purchases = new ArrayList<DPayGoods>();

        boolean needInsert = true;
        for (DPayGoods p : purchases) {
            if (p.id == newPurchase.id) {
                needInsert = false;
                if (newPurchase.type != DPayConfig.ConsumptionType.NOT_CONSUMPTION) {
                    p.count += newPurchase.count;
                    p.count = p.count <= 999999 ? p.count : 999999;
                }
                break;
            }
        }

        if (needInsert) {
            purchases.add(new DPayGoods(newPurchase));
        }

        return purchases;
    }

}
