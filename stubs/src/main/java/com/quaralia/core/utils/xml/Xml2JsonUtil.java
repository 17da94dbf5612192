package com.quaralia.core.utils.xml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the framework's XML to JSON conversion: the root's children become keys; an
 * element with children becomes an object, one without becomes its text; repeated names become
 * arrays.
 */
public class Xml2JsonUtil
{
    public static String xml2JSON(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            return toJson(root).toString();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Object toJson(Element el) {
        JSONObject obj = new JSONObject(true);
        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n instanceof Element) {
                Element c = (Element) n;
                Object value = c.getElementsByTagName("*").getLength() > 0 ? toJson(c) : c.getTextContent();
                Object old = obj.get(c.getTagName());
                if (old instanceof JSONArray) {
                    ((JSONArray) old).add(value);
                }
                else if (old != null) {
                    JSONArray arr = new JSONArray();
                    arr.add(old);
                    arr.add(value);
                    obj.put(c.getTagName(), arr);
                }
                else {
                    obj.put(c.getTagName(), value);
                }
            }
        }
        return obj;
    }
}
