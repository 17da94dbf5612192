/*
 * Inserts two API categories with the same random name, one under ou-root and one under ou-child,
 * then queries them back through the service. The checks show that a belonging-OU filter counts an
 * OU's own rows plus those of the OUs below it, and that the name check can leave out the row
 * being edited.
 */
package com.quaralia.cockpit.cockpitapi;

import com.quaralia.CockpitTestBase;
import com.quaralia.cockpit.cockpitapi.domain.CockpitApiCate;
import com.quaralia.cockpit.cockpitapi.service.CockpitApiCateService;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * API categories filtered by a belonging OU take in the OUs below it (the seeded root and child OU),
 * and names are unique per OU.
 */
class CockpitApiCateServiceTest extends CockpitTestBase
{
    /**
     * Gives each category a fresh row GUID and order 1. The returned object keeps its GUID so it
     * can be passed to isExistName as the row to leave out.
     */
    private CockpitApiCate add(CockpitApiCateService service, String name, String ou) {
        CockpitApiCate cate = new CockpitApiCate();
        cate.setRowguid(UUID.randomUUID().toString());
        cate.set("categoryname", name);
        cate.setOuguid(ou);
        cate.setOrderNum(1);
        service.insert(cate);
        return cate;
    }

    @Test
    void belongingOuTakesInTheOusBelow() {
        CockpitApiCateService service = new CockpitApiCateService();
        // Eight characters of a UUID make the name new on each run, so the expected counts of 2
        // and 1 see only this test's rows.
        String name = "接口分类" + UUID.randomUUID().toString().substring(0, 8);
        CockpitApiCate rootCate = add(service, name, "ou-root");
        add(service, name, "ou-child");

        CockpitApiCate filter = new CockpitApiCate();
        filter.set("categoryname", name);
        filter.set("belongouguid", "ou-root");
        assertEquals(2, service.countAll(filter));
        filter.set("belongouguid", "ou-child");
        assertEquals(1, service.countAll(filter));
        assertEquals("ou-child", service.listAll(0, 10, filter).get(0).getOuguid());

        // The third argument names a row to skip. With an empty value the child OU's own row
        // clashes. Passing the root row's GUID means that row's name no longer counts as taken.
        assertTrue(service.isExistName("ou-child", name, ""));
        assertFalse(service.isExistName("ou-root", name, rootCate.getRowguid()));
    }
}
