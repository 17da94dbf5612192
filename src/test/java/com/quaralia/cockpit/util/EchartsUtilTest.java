package com.quaralia.cockpit.util;

import com.quaralia.CockpitTestBase;
import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A chart option sent to the renderer through HttpUtil comes back as the PNG of the chart's size;
 * a refusal by the renderer becomes an exception carrying its msg.
 */
class EchartsUtilTest extends CockpitTestBase
{
    @Test
    void rendersTheChartAsPng() throws Exception {
        String base64 = EchartsUtil.generateEchartsBase64("{\"width\":320,\"height\":240,\"series\":[{\"type\":\"bar\",\"data\":[1,2]}]}");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
    }

    @Test
    void refusedOptionThrowsTheRenderersMessage() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> EchartsUtil.generateEchartsBase64("not a chart"));
        assertEquals("opt is missing or not a chart option", e.getMessage());
    }
}
