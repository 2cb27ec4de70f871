/*
 * Checks the static lookups in AstroConfig2 and AstroUtil that map timezone labels, relation names
 * and sign names, with no server involved. It also checks how AllowednessAdapter folds the orb
 * list between its open rows and all rows.
 */
package com.valrato.cc.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valrato.cc.adapter.AllowednessAdapter;
import com.valrato.cc.model.AllowednessModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules the birth-record forms and the chart settings rest on. */
@RunWith(RobolectricTestRunner.class)
public class AstroRulesTest {

    @Test
    public void timezoneLabelsAndEngineIdsMatch() {
        // The engine id has the opposite sign to the label: an east label gives "-8" and a west
        // label gives "3.5".
        assertEquals("-8", AstroConfig2.getTimezoneId("[东8] 中国,香港,台湾,澳门"));
        assertEquals("3.5", AstroConfig2.getTimezoneId("[西3.5] 纽芬兰"));
        assertEquals("0", AstroConfig2.getTimezoneId("[0] 伦敦,都柏林,里斯本"));
        assertEquals("[东5.5] 新德里,孟买", AstroConfig2.getTimezoneStr("-5.5"));
        // "-8.0" resolves to the same label that "-8" came from, so the reverse lookup accepts
        // either form of the number.
        assertEquals("[东8] 中国,香港,台湾,澳门", AstroConfig2.getTimezoneStr("-8.0"));
        assertEquals("西5区", AstroConfig2.getTimezoneForChart("5"));
        assertEquals("05friend", AstroConfig2.getRelationId("朋友"));
        assertEquals("狮子座", AstroUtil.getAstroName("Leo"));
        // getAstroName works in both directions: "Leo" gives the full Chinese name, and the short
        // Chinese name gives "Leo".
        assertEquals("Leo", AstroUtil.getAstroName("狮子"));
        assertEquals("", AstroUtil.getAstroName("不限"));
    }

    @Test
    public void orbListFoldsToTheBodiesThatAreOn() {
        AllowednessAdapter adapter = new AllowednessAdapter(RuntimeEnvironment.getApplication(), "phase");
        adapter.setData(new ArrayList<>(Arrays.asList(row("合相", "true", 1), row("对分相", "true", 2))),
                new ArrayList<>(Arrays.asList(row("梅花相", "false", 3))));
        // Two open rows plus one more slot make 3; that slot, at position 2, returns null from
        // getItem.
        assertEquals(3, adapter.getCount());
        assertNull(adapter.getItem(2));
        adapter.showAll();
        // showAll adds the closed row: 2 open + 1 closed + the extra slot = 4.
        assertEquals(4, adapter.getCount());
        // In show-all mode, position 2 is the closed row (the third model), so its offset goes
        // from "5" to "1.5".
        adapter.modifyAllowned(2, "1.5");
        assertEquals("1.5", ((AllowednessModel) adapter.getItem(2)).getOffset());
        List<AllowednessModel> all = adapter.getALlList();
        // getALlList holds the three models only, not the extra slot.
        assertEquals(3, all.size());
        adapter.showOpen();
        // showOpen goes back to the folded view: 2 open rows + the slot = 3.
        assertEquals(3, adapter.getCount());
    }

    private static AllowednessModel row(String name, String state, int position) {
        AllowednessModel model = new AllowednessModel();
        model.setName(name);
        model.setState(state);
        model.setPosition(position);
        model.setType("phase");
        model.setOffset("5");
        return model;
    }
}
