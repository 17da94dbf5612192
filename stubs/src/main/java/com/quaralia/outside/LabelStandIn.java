package com.quaralia.outside;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the label (portrait) service at frame config labelAddress
 * (http://127.0.0.1:&lt;port&gt;/outside/label): the entities and their tags from outside/label.json.
 * getTagList answers the tags a norm can show (the entity's key left out), getAllTagList every
 * tag with its tag_type, as the norm job needs the key to build its view. Replies carry the list in
 * "custom".
 */
@RestController
@RequestMapping(value = "/outside/label/rest/portrait", produces = "application/json;charset=UTF-8")
public class LabelStandIn
{
    private final JSONArray entities = OutsideSupport.data("label.json").getJSONArray("entities");

    @PostMapping("/getEntityList")
    public String getEntityList() {
        JSONArray list = new JSONArray();
        for (int i = 0; i < entities.size(); i++) {
            JSONObject e = entities.getJSONObject(i);
            list.add(new JSONObject().fluentPut("alias", e.get("alias")).fluentPut("name", e.get("name")));
        }
        return reply(list);
    }

    @PostMapping("/getTagList")
    public String getTagList(@RequestBody(required = false) String body) {
        return reply(tags(OutsideSupport.params(body).getString("subAlias"), false));
    }

    @PostMapping("/getAllTagList")
    public String getAllTagList(@RequestBody(required = false) String body) {
        return reply(tags(OutsideSupport.params(body).getString("subAlias"), true));
    }

    /** The tags of the entity with this alias (none for an unknown one), the key only if asked. */
    private JSONArray tags(String subAlias, boolean withKey) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < entities.size(); i++) {
            JSONObject e = entities.getJSONObject(i);
            if (e.getString("alias").equals(subAlias)) {
                for (Object tag : e.getJSONArray("tags")) {
                    if (withKey || !"key".equals(((JSONObject) tag).getString("tag_type"))) {
                        list.add(tag);
                    }
                }
            }
        }
        return list;
    }

    private static String reply(JSONArray list) {
        return new JSONObject().fluentPut("custom", list).toJSONString();
    }
}
