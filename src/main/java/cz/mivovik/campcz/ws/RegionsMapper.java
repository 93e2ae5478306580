/*
 * Flattens the region list from a JSON stream. In each entry the name object holds one string per
 * language key, and every key yields its own Region carrying the entry's id and groupId. A missing
 * or mistyped field throws JSONException rather than skipping the entry.
 */
package cz.mivovik.campcz.ws;

import cz.mivovik.campcz.model.regions.Region;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the bundled regions, {"regions":[{"id":1,"groupId":262,"name":{"cs":"...","en":"..."}}]},
 * into one Region per region and language.
 */
public class RegionsMapper {
    private InputStream in;

    public RegionsMapper(InputStream in) {
        this.in = in;
    }

    public List<Region> getRegionsfromJSON() throws JSONException {
        List<Region> regions = new ArrayList<Region>();
        JSONArray array = new JSONFromFile(in).getJSON().getJSONArray("regions");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            JSONObject names = item.getJSONObject("name");
            // An entry with cs and en names gives two Regions with equal id and groupId; an empty
            // name object gives none.
            Iterator<String> langs = names.keys();
            while (langs.hasNext()) {
                String lang = langs.next();
                Region region = new Region();
                region.setId(item.getInt("id"));
                region.setGroupId(item.getInt("groupId"));
                region.setLang(lang);
                region.setName(names.getString(lang));
                regions.add(region);
            }
        }
        return regions;
    }
}
