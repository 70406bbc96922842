// A small working replacement of the shop's server, for running and testing the app here:
// the catalogue it serves, read from stubs/server/shop/catalogue.json (categories, goods with
// their specs and stock, regions, shipping, texts).
package shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Catalogue {

	static final String IMG = "http://m.mall.example/data/files/";

	final JSONObject data;
	/** goods_id -> goods, as in the file plus stock-bearing spec objects under "spec_list". */
	final Map<String, JSONObject> goods = new LinkedHashMap<>();
	/** spec_id -> {spec_id, spec_1, spec_2, price, buy_price, stock, goods_id}; stock changes with orders. */
	final Map<String, JSONObject> specs = new LinkedHashMap<>();
	/** cate_id -> {cate_id, cate_name, parent_id, picture}, and regions alike. */
	final Map<String, JSONObject> cates = new LinkedHashMap<>();
	final Map<String, JSONObject> regions = new LinkedHashMap<>();

	Catalogue(Path file) throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
		walk(data.getJSONArray("categories"), "0", cates, "cate");
		walk(data.getJSONArray("regions"), "0", regions, "region");
		for (JSONObject c : cates.values()) {
			c.put("picture", IMG + "cate/" + c.getString("cate_id") + ".png");
		}
		for (Object o : data.getJSONArray("goods")) {
			JSONObject g = (JSONObject) o;
			JSONArray list = new JSONArray();
			for (Object s : g.getJSONArray("specs")) {
				JSONArray a = (JSONArray) s;
				JSONObject spec = Shop.o("spec_id", a.getString(0), "spec_1", a.getString(1), "spec_2", a.getString(2),
						"price", a.getString(3), "buy_price", a.getString(4), "stock", a.getString(5), "goods_id", g.getString("id"));
				specs.put(a.getString(0), spec);
				list.add(spec);
			}
			g.put("spec_list", list);
			goods.put(g.getString("id"), g);
		}
	}

	/** Flattens a nested {id, name, sub[]} tree into map, naming the keys PREFIX_id and PREFIX_name. */
	private static void walk(JSONArray tree, String parent, Map<String, JSONObject> map, String prefix) {
		for (Object o : tree) {
			JSONObject n = (JSONObject) o;
			map.put(n.getString("id"), Shop.o(prefix + "_id", n.getString("id"), prefix + "_name", n.getString("name"),
					"parent_id", parent));
			if (n.containsKey("sub")) {
				walk(n.getJSONArray("sub"), n.getString("id"), map, prefix);
			}
		}
	}

	/** The categories under parent, each with its own sub_cate_list. */
	JSONArray cateTree(String parent) {
		JSONArray out = new JSONArray();
		for (JSONObject c : cates.values()) {
			if (c.getString("parent_id").equals(parent)) {
				JSONObject n = (JSONObject) c.clone();
				n.put("sub_cate_list", cateTree(c.getString("cate_id")));
				out.add(n);
			}
		}
		return out;
	}

	/** True when ancestor is id itself or one of its parents (parent_id links in map). */
	static boolean under(Map<String, JSONObject> map, String id, String ancestor) {
		for (String at = id; at != null && map.containsKey(at); at = map.get(at).getString("parent_id")) {
			if (at.equals(ancestor)) {
				return true;
			}
		}
		return false;
	}

	/** Shipping methods serving the region: those listing it or one of its parents, or none at all. */
	List<JSONObject> shippingFor(String regionId) {
		List<JSONObject> out = new ArrayList<>();
		if (!regions.containsKey(regionId)) {
			return out;
		}
		for (Object o : data.getJSONArray("shipping")) {
			JSONObject s = (JSONObject) o;
			JSONArray served = s.getJSONArray("regions");
			boolean ok = served.isEmpty();
			for (Object r : served) {
				ok |= under(regions, regionId, (String) r);
			}
			if (ok) {
				out.add(Shop.o("shipping_id", s.getString("shipping_id"), "shipping_name", s.getString("shipping_name"),
						"shipping_fee", s.getString("fee")));
			}
		}
		return out;
	}

	static String image(JSONObject g, int n) {
		return IMG + "goods/" + g.getString("id") + "_" + n + ".jpg";
	}

	/** Total stock of a goods over its specs. */
	static int stock(JSONObject g) {
		int n = 0;
		for (Object s : g.getJSONArray("spec_list")) {
			n += ((JSONObject) s).getIntValue("stock");
		}
		return n;
	}

	static JSONObject firstSpec(JSONObject g) {
		return (JSONObject) g.getJSONArray("spec_list").get(0);
	}

	/** "尺码:M 颜色:白色" of a spec. */
	static String specText(JSONObject g, JSONObject spec) {
		JSONArray names = g.getJSONArray("spec_name");
		String s = names.getString(0) + ":" + spec.getString("spec_1");
		return names.size() > 1 ? s + " " + names.getString(1) + ":" + spec.getString("spec_2") : s;
	}
}
