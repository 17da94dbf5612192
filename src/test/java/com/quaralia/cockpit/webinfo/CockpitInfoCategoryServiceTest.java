/*
 * Checks the news category service against the test database. One fresh organisation guid is used
 * per run, so the filtered counts see only the rows this test inserts. The add helper fills in and
 * inserts one category. The test builds parent code 901 with two children and checks the
 * name-filtered count, a one-row page, the code lookup under a parent and the child lists. It ends
 * with update, lookup by guid and delete.
 */
package com.quaralia.cockpit.webinfo;

import com.quaralia.CockpitTestBase;
import com.quaralia.cockpit.webinfo.domain.CockpitInfoCategory;
import com.quaralia.cockpit.webinfo.service.CockpitInfoCategoryService;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The news category service against MariaDB: filtered and paged lists, counts and the next
 * category code.
 */
class CockpitInfoCategoryServiceTest extends CockpitTestBase
{
    /**
     * Assigned at the start of the test; add calls insert on it, so add must not run before that
     * assignment.
     */
    private CockpitInfoCategoryService service;

    private CockpitInfoCategory add(String name, String num, String parent, String ou, int order) {
        CockpitInfoCategory c = new CockpitInfoCategory();
        c.setRowguid(UUID.randomUUID().toString());
        c.setCategoryName(name);
        c.setCategoryNum(num);
        c.setParentGuid(parent);
        c.setCreatOuguid(ou);
        c.setOrderNum(order);
        service.insert(c);
        return c;
    }

    @Test
    void listsFiltersPagesAndNumbersCategories() {
        service = new CockpitInfoCategoryService();
        String ou = UUID.randomUUID().toString();
        CockpitInfoCategory top = add("政策新闻", "901", "", ou, 1);
        add("政策解读", "901001", top.getRowguid(), ou, 3);
        add("政策通知", "901002", top.getRowguid(), ou, 2);

        CockpitInfoCategory filter = new CockpitInfoCategory();
        filter.setCategoryName("政策");
        filter.setCreatOuguid(ou);
        assertEquals(3, service.countAll(filter));
        List<CockpitInfoCategory> page = service.listAll(1, 1, filter);
        assertEquals(1, page.size());
        // Ordered by order number 1, 2, 3, pageIndex 1 with pageSize 1 is expected to return the
        // second row, 政策通知.
        assertEquals("政策通知", page.get(0).getCategoryName());

        // Expected: 901002, the highest code under parent 901. Code 902 has no categories and
        // yields null.
        assertEquals("901002", service.getCategorynum("901"));
        assertNull(service.getCategorynum("902"));
        assertEquals(2, service.getCateListByParentguid(top.getRowguid()).size());
        // Three results for code 901 means the parent is counted along with its two children.
        assertEquals(3, service.getChildGuidListByCateNum("901").size());

        top.setCategoryName("新闻");
        service.update(top);
        assertEquals("新闻", service.getWebinfoCategory(top.getRowguid()).getCategoryName());
        service.deleteByGuid(top.getRowguid());
        // After the parent is deleted, only its two children still match the name filter.
        assertEquals(2, service.countAll(filter));
    }
}
