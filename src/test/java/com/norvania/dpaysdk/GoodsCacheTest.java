/*
 * Checks GoodsCache's cart lists, which are kept per integer key. Adding merges goods by id, caps
 * the summed count, and holds type 2 goods at a single entry of count 1. Removal can go by id, by
 * position or all at once. reset clears the singleton first, so each test starts with an empty
 * cache.
 */
package com.norvania.dpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.djgametest.TestSupport;
import com.norvania.dpaysdk.entity.DPayGoods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cart's merge rules that the goods detail, cart and login screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCacheTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static DPayGoods goods(int id, int type, int count) {
        DPayGoods goods = new DPayGoods();
        goods.id = id;
        goods.type = type;
        goods.count = count;
        return goods;
    }

    @Test
    public void addingMergesByIdCapsTheCountAndKeepsTypeTwoOnce() {
        GoodsCache cart = GoodsCache.getInstance();
        DPayGoods first = goods(324, 1, 999990);
        // first.count is changed after it is added, and the cart must not see the change. Had the
        // object been stored as is, the merge would give 1 + 20 = 21, not 999990 + 20 capped at
        // 999999.
        cart.addGoods(5, first);
        first.count = 1;
        cart.addGoods(5, goods(324, 1, 20));
        // Adding type 2 goods 329 twice leaves one entry with count 1.
        cart.addGoods(5, goods(329, 2, 1));
        cart.addGoods(5, goods(329, 2, 1));
        assertEquals(2, cart.getGoods(5).size());
        assertEquals(999999, cart.getGoods(5).get(0).count);
        assertEquals(1, cart.getGoods(5).get(1).count);
        // A key that was never used gives an empty list, not null.
        assertEquals(0, cart.getGoods(6).size());

        assertEquals(329, cart.removeGoodsById(5, 329).id);
        // Position 3 does not exist in the one-entry cart, so the result is null. removeAllGoods
        // then returns the single remaining entry.
        assertNull(cart.removeGoodsAt(5, 3));
        assertEquals(1, cart.removeAllGoods(5).size());
        assertEquals(0, cart.getGoods(5).size());
    }
}
