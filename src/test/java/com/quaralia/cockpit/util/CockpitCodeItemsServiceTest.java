package com.quaralia.cockpit.util;

import com.quaralia.CockpitTestBase;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The code list lookups the norm pages use, over the seeded lists: the aggregate a norm import names,
 * the category names by value and the job timings in their order.
 */
class CockpitCodeItemsServiceTest extends CockpitTestBase
{
    @Test
    void readsSeededCodeListsByName() {
        CockpitCodeItemsService service = new CockpitCodeItemsService();

        assertEquals("1", service.getItemValueByCodeNameAndItemText("聚合方式", "sum"));
        assertNull(service.getItemValueByCodeNameAndItemText("聚合方式", "median"));
        assertEquals("经济运行", service.getCodeitemsMap("指标分类").getStr("1"));
        assertNotNull(service.getCodeIdByCodeName("指标分类"));

        List<String> timings = new ArrayList<>();
        for (CodeItems item : service.listCodeItemsByCodeName("定时任务")) {
            timings.add(item.getItemValue());
        }
        assertEquals(List.of("0", "1", "2", "3", "4"), timings);
    }
}
