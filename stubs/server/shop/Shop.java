// A small working replacement of the shop's server, for running and testing the app here:
// its state (users, carts, addresses, orders, favourites, left messages) and the answer to each
// app/act the app calls, computed from the request, that state and the catalogue.
package shop;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Callers hold the Shop's lock while they call handle and serialise its answer. */
class Shop {

	static final int GOODS_PAGE = 6, ORDER_PAGE = 5;

	private final Catalogue cat;
	private final JSONObject data;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> carts = new HashMap<>(), addresses = new HashMap<>(),
			favorites = new HashMap<>();
	private final List<JSONObject> orders = new ArrayList<>(), notes = new ArrayList<>();
	/** Orders a test has marked paid at the billing service. */
	private final Set<String> paid = new HashSet<>();
	/** The users whose checkout has the points applied. */
	private final Set<String> pointsOn = new HashSet<>();
	private int seq;
	String version = "1.0";

	Shop(Catalogue cat) {
		this.cat = cat;
		this.data = cat.data;
	}

	synchronized void markPaid(String orderId) {
		paid.add(orderId);
	}

	synchronized void setOrderStatus(String orderId, String status) {
		find(orders, "order_id", orderId).put("status", status);
	}

	JSONObject handle(String app, String act, Map<String, String> q) {
		app = app.toLowerCase(Locale.ROOT);
		act = act.toLowerCase(Locale.ROOT);
		JSONObject u = users.get(q.getOrDefault("user_id", ""));
		boolean open = app.matches("mobile|home|goods|search|message")
				|| act.matches("login|user_register|customer_service|online_message");
		if (u == null && !open) {
			return fail("0", "请先登录");
		}
		switch (app + "." + act) {
		case "mobile.get_startup_ad": {
			JSONObject ad = data.getJSONObject("startup_ad");
			return o("status", "1", "data", o("showTime", ad.get("showTime"),
					"picInfo", Collections.singletonList(ad.get("picture"))));
		}
		case "mobile.version": {
			JSONObject v = data.getJSONObject("version");
			return o("code", "1", "data", o("version_id", version, "link", v.get("link"),
					"update_content", v.get("update_content")));
		}
		case "mobile.get_area_list_android": {
			JSONArray rows = new JSONArray();
			for (JSONObject r : cat.regions.values()) {
				if (r.getString("parent_id").equals(q.getOrDefault("parent_id", "0"))) {
					rows.add(o("region_id", r.get("region_id"), "region_name", r.get("region_name")));
				}
			}
			return o("status", "1", "data", rows);
		}
		case "home.get_index":
			return home();
		case "home.get_company_info":
			return o("status", "1", "data", o("company_info", data.get("company_info"),
					"store_address", data.get("store_address")));
		case "goods.get_category_list":
			return o("status", "1", "data", cat.cateTree("0"));
		case "goods.get_goods_list": {
			String cate = q.get("cate_id"), brand = q.get("brand_id");
			return page(goodsWhere(g -> cate != null ? Catalogue.under(cat.cates, g.getString("cate"), cate)
					: brand == null || g.getJSONArray("brand").getString(0).equals(brand)), q, GOODS_PAGE, "");
		}
		case "goods.get_goods_info":
			return goodsInfo(cat.goods.get(q.getOrDefault("goods_id", "")), u);
		case "search.get_keywords": {
			JSONArray rows = new JSONArray();
			for (Object k : data.getJSONArray("hot_keywords")) {
				rows.add(o("search_name", k));
			}
			return o("status", "1", "data", rows);
		}
		case "search.search": {
			String k = q.getOrDefault("search_name", "").trim().toLowerCase(Locale.ROOT);
			return page(goodsWhere(g -> !k.isEmpty() && (g.getString("name") + g.getJSONArray("brand").getString(1)
					+ cat.cates.get(g.getString("cate")).getString("cate_name")).toLowerCase(Locale.ROOT).contains(k)),
					q, Math.max(1, num(q.get("limit"), 20)), new JSONArray());
		}
		case "message.get_message_list":
			return messages(q);
		case "user.user_register":
			return register(q);
		case "user.login":
			for (JSONObject x : users.values()) {
				if (x.getString("user_name").equals(q.get("username")) && x.getString("password").equals(q.get("password"))) {
					return o("status", "0", "user_id", x.get("user_id"), "user_name", x.get("user_name"), "msg", "登录成功");
				}
			}
			return fail("-1", "用户名或密码错误");
		case "user.logout":
			return ok("已退出登录");
		case "user.get_user_info":
			return o("status", "1", "data", o("user_name", u.get("user_name"), "phone_mob", u.get("phone_mob"),
					"real_name", u.get("real_name"), "email", u.get("email"), "gender", u.get("gender"),
					"portrait", Catalogue.IMG + "portrait/" + u.getString("user_id") + ".png"));
		case "user.edit_user":
			return editUser(u, q);
		case "user.get_address_list":
			return o("status", "1", "msg", "", "data", list(addresses, u));
		case "user.address_add":
		case "user.edit_address":
		case "user.set_default_address":
		case "user.delete_address":
			return address(u, act, q);
		case "user.customer_service":
			return o("status", "1", "data", data.getJSONObject("service"));
		case "user.online_message":
			if (q.getOrDefault("title", "").trim().isEmpty() || q.getOrDefault("content", "").trim().isEmpty()) {
				return fail("0", "请填写留言标题和内容");
			}
			notes.add(o("user_id", q.getOrDefault("user_id", ""), "title", q.get("title"), "content", q.get("content"),
					"add_time", now()));
			return ok("留言成功，我们会尽快回复您");
		case "user.get_order_list":
			return orderList(u, q);
		case "user.set_order_failure":
			return cancelOrder(u, q);
		case "cart.add":
		case "cart.display_cart":
		case "cart.update_cart":
		case "cart.drop":
			return cart(u, act, q);
		case "order.index":
		case "order.get_shipping_list":
		case "order.usefavorable":
			return confirmation(u, act, q);
		case "order.confirm_order":
			return confirmOrder(u, q);
		case "order.pay": {
			JSONObject od = find(myOrders(u), "order_id", q.get("order_id"));
			if (od == null || !"11".equals(od.getString("status"))) {
				return fail("0", od == null ? "订单不存在" : "该订单不是待付款订单");
			}
			if (!paid.contains(od.getString("order_id"))) {
				return fail("0", "订单尚未付款，请完成支付后再试");
			}
			od.put("status", "20");
			od.put("pay_time", now());
			return o("status", "1", "msg", "支付成功", "data", o("order_id", od.get("order_id"),
					"order_sn", od.get("order_sn"), "order_amount", od.get("order_amount")));
		}
		case "favorite.add":
		case "favorite.get_favorite_list":
		case "favorite.cancel":
			return favorite(u, act, q);
		default:
			return fail("0", "未知的请求");
		}
	}

	// ---- goods

	private List<JSONObject> goodsWhere(Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject g : cat.goods.values()) {
			if (p.test(g)) {
				out.add(g);
			}
		}
		return out;
	}

	/** One page of goods sorted by sort (add_time, sales, price) and order (ASC, else DESC); total.total is the page count. */
	private JSONObject page(List<JSONObject> list, Map<String, String> q, int size, Object empty) {
		String sort = q.getOrDefault("sort", "");
		Comparator<JSONObject> by = sort.equals("price") ? Comparator.comparingLong(g -> cents(Catalogue.firstSpec(g).getString("price")))
				: sort.equals("sales") ? Comparator.comparingInt(g -> g.getIntValue("sales"))
				: Comparator.comparing(g -> g.getString("add_time"));
		list.sort("ASC".equalsIgnoreCase(q.get("order")) ? by : by.reversed());
		int p = Math.max(1, num(q.get("page"), 1)), n = list.size();
		JSONArray rows = new JSONArray();
		for (JSONObject g : list.subList(Math.min((p - 1) * size, n), Math.min(p * size, n))) {
			rows.add(brief(g));
		}
		return o("status", "1", "total", o("total", String.valueOf(Math.max(1, (n + size - 1) / size))),
				"data", rows.isEmpty() ? empty : rows);
	}

	private static JSONObject brief(JSONObject g) {
		JSONObject s = Catalogue.firstSpec(g);
		return o("goods_id", g.getIntValue("id"), "goods_name", g.get("name"), "default_image", Catalogue.image(g, 0),
				"price", s.get("price"), "buy_price", s.get("buy_price"), "sales", g.getString("sales"),
				"add_time", g.get("add_time"));
	}

	private static JSONArray briefs(List<JSONObject> list, int max) {
		JSONArray out = new JSONArray();
		for (JSONObject g : list.subList(0, Math.min(max, list.size()))) {
			out.add(brief(g));
		}
		return out;
	}

	private JSONObject home() {
		JSONArray cates = new JSONArray();
		for (JSONObject c : cat.cates.values()) {
			JSONObject parent = cat.cates.get(c.getString("parent_id"));
			if (parent != null && parent.getString("parent_id").equals("0")) {
				cates.add(o("cate_id", c.get("cate_id"), "cate_name", c.get("cate_name")));
			}
		}
		List<JSONObject> newest = goodsWhere(g -> true), hot = goodsWhere(g -> true);
		newest.sort(Comparator.comparing((JSONObject g) -> g.getString("add_time")).reversed());
		hot.sort(Comparator.comparingInt((JSONObject g) -> g.getIntValue("sales")).reversed());
		return o("status", "1", "ads_on", data.getJSONArray("ads"), "cate_list", cates, "new_list", briefs(newest, 6),
				"hot_list", briefs(hot, 6), "recommend_list", briefs(goodsWhere(g -> g.getIntValue("rec") == 1), 6));
	}

	private JSONObject goodsInfo(JSONObject g, JSONObject u) {
		if (g == null) {
			return fail("0", "商品不存在");
		}
		JSONObject s0 = Catalogue.firstSpec(g);
		JSONArray names = g.getJSONArray("spec_name"), specs = g.getJSONArray("spec_list");
		boolean two = names.size() > 1;
		JSONObject goods = o("goods_id", g.getIntValue("id"), "goods_name", g.get("name"),
				"stock", String.valueOf(Catalogue.stock(g)), "brand_name", g.getJSONArray("brand").get(1),
				"cate_name", cat.cates.get(g.getString("cate")).get("cate_name"), "sales", g.getString("sales"),
				"app_picture", g.getString("app_picture") == null ? "" : g.getString("app_picture"),
				"is_free_shipping", g.get("free"), "price", s0.get("price"), "buy_price", s0.get("buy_price"),
				"wap_description", "<p>" + g.getString("desc") + "</p><p><img src=\"" + Catalogue.image(g, 1) + "\"/></p>",
				"spec_qty", String.valueOf(names.size()), "spec_name_1", names.get(0), "spec_name_2", two ? names.get(1) : "",
				"default_image", Catalogue.image(g, 0));
		JSONArray images = new JSONArray(), prop = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			images.add(o("image_url", Catalogue.image(g, i)));
		}
		for (Object p : g.getJSONArray("prop")) {
			prop.add(o("pro_name", ((JSONArray) p).get(0), "value", ((JSONArray) p).get(1)));
		}
		// spec_1 / spec_2: each value -> {spec_id: spec} of the specs having it
		JSONObject by1 = new JSONObject(true), by2 = new JSONObject(true);
		for (Object o : specs) {
			JSONObject s = (JSONObject) o;
			((JSONObject) by1.computeIfAbsent(s.getString("spec_1"), k -> new JSONObject(true))).put(s.getString("spec_id"), s);
			if (two) {
				((JSONObject) by2.computeIfAbsent(s.getString("spec_2"), k -> new JSONObject(true))).put(s.getString("spec_id"), s);
			}
		}
		return o("status", "1", "if_try_wear", g.getIntValue("if_try_wear"), "goods", goods, "image_list", images,
				"prop", prop, "spec_list", two ? o("spec_1", by1, "spec_2", by2) : specs,
				"spec_name", o("spec_1", new ArrayList<>(by1.keySet()), "spec_2", new ArrayList<>(by2.keySet())),
				"cart_count", u == null ? 0 : cartNum(u));
	}

	private JSONObject messages(Map<String, String> q) {
		JSONArray all = data.getJSONArray("messages"), rows = new JSONArray();
		int size = Math.max(1, num(q.get("size"), 10)), p = Math.max(1, num(q.get("page"), 1));
		for (int i = (p - 1) * size; i < Math.min(p * size, all.size()); i++) {
			JSONArray m = all.getJSONArray(i);
			rows.add(o("message_id", String.valueOf(i + 1), "title", m.get(0), "content", m.get(1), "send_time", m.get(2),
					"cover", Catalogue.IMG + "message/" + (i + 1) + ".jpg"));
		}
		return o("status", "1", "data", rows.isEmpty() ? "" : rows);
	}

	// ---- users and addresses

	private JSONObject register(Map<String, String> q) {
		String name = q.getOrDefault("username", "").trim(), pwd = q.getOrDefault("password", "");
		if (name.isEmpty() || pwd.isEmpty()) {
			return fail("-1", "用户名和密码不能为空");
		}
		if (!pwd.equals(q.getOrDefault("password_confirm", pwd))) {
			return fail("-1", "两次输入的密码不一致");
		}
		for (JSONObject x : users.values()) {
			if (x.getString("user_name").equals(name)) {
				return fail("-1", "该用户名已被注册");
			}
		}
		JSONObject nu = data.getJSONObject("new_user");
		String uid = id(), real = q.getOrDefault("real_name", "");
		JSONObject u = o("user_id", uid, "user_name", name, "password", pwd, "email", q.getOrDefault("email", ""),
				"phone_mob", q.getOrDefault("phone_mob", ""), "real_name", real, "gender", "0",
				"points", nu.getIntValue("points"), "money", nu.getString("money"));
		users.put(uid, u);
		// the registration's address becomes the first, default address
		if (!q.getOrDefault("address", "").isEmpty() && cat.regions.containsKey(q.get("region_id"))) {
			list(addresses, u).add(o("addr_id", id(), "consignee", real.isEmpty() ? name : real,
					"region_id", q.get("region_id"), "region_name", q.getOrDefault("region_name", ""),
					"address", q.get("address"), "phone_mob", u.get("phone_mob"), "is_default", "Y"));
		}
		return o("status", "0", "user_id", uid, "msg", "注册成功");
	}

	private static JSONObject editUser(JSONObject u, Map<String, String> q) {
		String email = q.getOrDefault("email", ""), phone = q.getOrDefault("phone_mob", ""), gender = q.getOrDefault("gender", "");
		if (!email.isEmpty() && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return fail("0", "邮箱格式不正确");
		}
		if (!phone.isEmpty() && !phone.matches("1\\d{10}")) {
			return fail("0", "手机号码格式不正确");
		}
		if (!gender.matches("[012]?")) {
			return fail("0", "性别设置不正确");
		}
		u.put("real_name", q.getOrDefault("real_name", ""));
		u.put("email", email);
		u.put("phone_mob", phone);
		u.put("gender", gender.isEmpty() ? "0" : gender);
		return ok("修改成功");
	}

	private JSONObject address(JSONObject u, String act, Map<String, String> q) {
		List<JSONObject> list = list(addresses, u);
		JSONObject a = act.equals("address_add") ? o("addr_id", id()) : find(list, "addr_id", q.get("addr_id"));
		if (a == null) {
			return fail("0", "地址不存在");
		}
		if (act.equals("set_default_address")) {
			// as the app shows it: a default address tapped again is no longer the default
			String on = "Y".equals(a.getString("is_default")) ? "N" : "Y";
			for (JSONObject x : list) {
				x.put("is_default", "N");
			}
			a.put("is_default", on);
			return ok("设置成功");
		}
		if (act.equals("delete_address")) {
			list.remove(a);
			return ok("删除成功");
		}
		for (String k : new String[] { "consignee", "address", "phone_mob" }) {
			if (q.getOrDefault(k, "").trim().isEmpty()) {
				return fail("0", "请填写完整的收货信息");
			}
		}
		for (String k : new String[] { "consignee", "region_id", "region_name", "address", "phone_mob" }) {
			a.put(k, q.getOrDefault(k, ""));
		}
		if (act.equals("address_add")) {
			a.put("is_default", list.isEmpty() ? "Y" : "N");
			list.add(a);
		}
		return o("status", "1", "msg", "保存成功", "data", o("addr_id", a.get("addr_id")));
	}

	// ---- cart

	private JSONObject cart(JSONObject u, String act, Map<String, String> q) {
		List<JSONObject> cart = list(carts, u);
		if (act.equals("display_cart")) {
			return cartView(u, o("status", "1"));
		}
		int n = num(q.get("quantity"), 0);
		if (act.equals("add")) {
			JSONObject s = cat.specs.get(q.getOrDefault("spec_id", ""));
			if (s == null || n < 1) {
				return fail("0", s == null ? "商品不存在" : "购买数量不正确");
			}
			JSONObject it = find(cart, "spec_id", s.getString("spec_id"));
			int have = it == null ? 0 : it.getIntValue("quantity");
			if (have + n > s.getIntValue("stock")) {
				return o("status", "-1", "msg", "库存不足", "cart_count", cartNum(u));
			}
			if (it == null) {
				cart.add(it = o("shopping_id", id(), "spec_id", s.getString("spec_id"), "quantity", 0));
			}
			it.put("quantity", have + n);
			return o("status", "1", "msg", "加入购物车成功", "cart_count", cartNum(u));
		}
		JSONObject it = find(cart, "shopping_id", q.get("shopping_id"));
		if (it == null) {
			return fail("0", "购物车中没有该商品");
		}
		if (act.equals("drop")) {
			cart.remove(it);
			return o("status", "1", "msg", "删除成功", "date", cartView(u, o()));
		}
		if (n < 1) {
			return fail("-2", "购买数量不正确");
		}
		if (n > cat.specs.get(it.getString("spec_id")).getIntValue("stock")) {
			return fail("-1", "库存不足");
		}
		it.put("quantity", n);
		return cartView(u, o("status", "1", "msg", "修改成功"));
	}

	/** Puts the cart's goods_list (subtotals at the member price) and total into out. */
	private JSONObject cartView(JSONObject u, JSONObject out) {
		JSONArray rows = new JSONArray();
		long sum = 0;
		for (JSONObject it : list(carts, u)) {
			JSONObject s = cat.specs.get(it.getString("spec_id")), g = cat.goods.get(s.getString("goods_id"));
			int n = it.getIntValue("quantity");
			long sub = cents(s.getString("buy_price")) * n;
			sum += sub;
			rows.add(o("shopping_id", it.get("shopping_id"), "goods_id", g.getIntValue("id"), "goods_name", g.get("name"),
					"goods_img", Catalogue.image(g, 0), "spec_id", s.get("spec_id"), "specification", Catalogue.specText(g, s),
					"price", s.get("price"), "buy_price", s.get("buy_price"), "quantity", n,
					"exist", s.getIntValue("stock") > 0 ? 1 : 0, "subtotal", money(sub)));
		}
		out.put("goods_list", rows);
		out.put("total", o("goods_price", money(sum), "quantity", String.valueOf(cartNum(u)), "amount", money(sum)));
		return out;
	}

	private int cartNum(JSONObject u) {
		int n = 0;
		for (JSONObject it : list(carts, u)) {
			n += it.getIntValue("quantity");
		}
		return n;
	}

	// ---- checkout and orders

	private JSONObject confirmation(JSONObject u, String act, Map<String, String> q) {
		if (act.equals("get_shipping_list")) {
			List<JSONObject> sh = cat.shippingFor(q.getOrDefault("region_id", ""));
			return o("status", "1", "msg", "", "data", sh.isEmpty() ? "" : sh);
		}
		List<JSONObject> list = list(addresses, u);
		if (list.isEmpty()) {
			return fail("-2", "请先添加收货地址");
		}
		if (list(carts, u).isEmpty()) {
			return fail("0", "购物车中没有商品");
		}
		String uid = u.getString("user_id");
		if (act.equals("usefavorable")) {
			// the credits row's call (ending with surplus) turns the points on or off; the shipping
			// screen's (ending with shipping_id) keeps them as they are
			String sid = q.getOrDefault("shipping_id", "0"), region = q.getOrDefault("region_id", "");
			if (!sid.equals("0") && find(cat.shippingFor(region), "shipping_id", sid) == null) {
				return fail("0", "该地区不支持此配送方式");
			}
			if (!new ArrayList<>(q.keySet()).get(q.size() - 1).equals("shipping_id") && !pointsOn.remove(uid)) {
				pointsOn.add(uid);
			}
			return o("status", "1", "msg", "", "data", totals(u, sid, q.get("region_id"), q.getOrDefault("surplus", "0"),
					pointsOn.contains(uid)));
		}
		JSONObject a = find(list, "is_default", "Y");
		a = a == null ? list.get(0) : a;
		pointsOn.remove(uid);
		JSONArray goods = new JSONArray();
		for (Object o : (JSONArray) cartView(u, o()).get("goods_list")) {
			JSONObject r = (JSONObject) o;
			goods.add(o("goods_id", r.get("goods_id"), "goods_name", r.get("goods_name"), "goods_img", r.get("goods_img"),
					"price", r.get("buy_price"), "quantity", r.get("quantity"), "specification", r.get("specification")));
		}
		List<JSONObject> sh = cat.shippingFor(a.getString("region_id"));
		return o("status", "1", "msg", "", "data", o("address", a, "shipping", sh.isEmpty() ? "" : sh, "flow_type", "0",
				"total", totals(u, "0", a.getString("region_id"), u.getString("money"), false), "goods_list", goods));
	}

	/**
	 * The checkout's figures: goods at the member price, the shipping fee (none when every goods
	 * ships free), the points (1 point = 0.01, at most the goods amount) taken off when applied,
	 * and the balance asked for.
	 */
	private JSONObject totals(JSONObject u, String sid, String region, String surplusAsked, boolean coinOn) {
		long goods = 0;
		int qty = 0;
		boolean free = true;
		for (JSONObject it : list(carts, u)) {
			JSONObject s = cat.specs.get(it.getString("spec_id"));
			int n = it.getIntValue("quantity");
			goods += cents(s.getString("buy_price")) * n;
			qty += n;
			free &= "1".equals(cat.goods.get(s.getString("goods_id")).getString("free"));
		}
		JSONObject sh = find(cat.shippingFor(region == null ? "" : region), "shipping_id", sid);
		long fee = sh == null || free ? 0 : cents(sh.getString("shipping_fee"));
		long coin = Math.min(u.getLongValue("points"), goods), used = coinOn ? coin : 0;
		long surplus = Math.max(0, Math.min(Math.min(cents(surplusAsked), cents(u.getString("money"))), goods + fee - used));
		return o("surplus", money(surplus), "coin", String.valueOf(coin), "coin_money", coin == 0 ? "0" : money(coin),
				"quantity", String.valueOf(qty), "coupon", "0", "goods_amount", money(goods),
				"amount", money(goods + fee - used - surplus), "shipping_fee", money(fee));
	}

	private JSONObject confirmOrder(JSONObject u, Map<String, String> q) {
		String uid = u.getString("user_id");
		JSONObject a = find(list(addresses, u), "addr_id", q.get("addr_id"));
		List<JSONObject> cart = list(carts, u);
		if (a == null || cart.isEmpty()) {
			return fail("0", a == null ? "请选择收货地址" : "购物车中没有商品");
		}
		String sid = q.getOrDefault("shipping_id", ""), region = a.getString("region_id");
		JSONObject sh = find(cat.shippingFor(region), "shipping_id", sid);
		if (sh == null) {
			return fail("0", "请选择快递方式");
		}
		for (JSONObject it : cart) {
			JSONObject s = cat.specs.get(it.getString("spec_id"));
			if (it.getIntValue("quantity") > s.getIntValue("stock")) {
				return fail("0", cat.goods.get(s.getString("goods_id")).getString("name") + " 库存不足");
			}
		}
		JSONObject t = totals(u, sid, region, u.getString("money"), pointsOn.contains(uid));
		long coinUsed = pointsOn.contains(uid) ? cents(t.getString("coin_money")) : 0;
		JSONArray og = new JSONArray();
		for (JSONObject it : cart) {
			JSONObject s = cat.specs.get(it.getString("spec_id")), g = cat.goods.get(s.getString("goods_id"));
			int n = it.getIntValue("quantity");
			s.put("stock", String.valueOf(s.getIntValue("stock") - n));
			g.put("sales", g.getIntValue("sales") + n);
			og.add(o("goods_id", g.getIntValue("id"), "goods_name", g.get("name"), "goods_img", Catalogue.image(g, 0),
					"spec_id", s.get("spec_id"), "specification", Catalogue.specText(g, s), "price", s.get("buy_price"),
					"quantity", n));
		}
		u.put("points", u.getLongValue("points") - coinUsed);
		u.put("money", money(cents(u.getString("money")) - cents(t.getString("surplus"))));
		String oid = id(), sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", Integer.parseInt(oid));
		JSONArray pay = data.getJSONArray("payment");
		JSONObject od = o("order_id", oid, "order_sn", sn, "user_id", uid, "status", "11", "add_time", now(),
				"seller_name", data.get("store_name"), "payment_code", pay.get(0), "payment_name", pay.get(1),
				"consignee", a.get("consignee"), "region_name", a.get("region_name"), "address", a.get("address"),
				"phone_mob", a.get("phone_mob"), "shipping_id", sid, "shipping_name", sh.get("shipping_name"),
				"postscript", q.getOrDefault("postscript", ""));
		od.putAll(t);
		od.put("coin", String.valueOf(coinUsed));
		od.put("coin_money", money(coinUsed));
		od.put("order_amount", t.get("amount"));
		od.put("order_goods", og);
		orders.add(od);
		cart.clear();
		pointsOn.remove(uid);
		return o("status", "1", "msg", "订单提交成功", "data", o("payment", pay.get(0), "order_id", oid,
				"order_amount", od.get("order_amount"), "store_name", data.get("store_name"), "order_sn", sn));
	}

	/** The user's orders, newest first. */
	private List<JSONObject> myOrders(JSONObject u) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).getString("user_id").equals(u.getString("user_id"))) {
				out.add(orders.get(i));
			}
		}
		return out;
	}

	/** status 0 (or none): every order not cancelled; else the orders of that status. */
	private JSONObject orderList(JSONObject u, Map<String, String> q) {
		String st = q.getOrDefault("status", "0");
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject od : myOrders(u)) {
			if (st.isEmpty() || st.equals("0") ? !od.getString("status").equals("0") : od.getString("status").equals(st)) {
				mine.add(od);
			}
		}
		if (mine.isEmpty()) {
			return o("status", "1", "msg", "", "data", "");
		}
		int p = Math.max(1, num(q.get("page"), 1)), n = mine.size();
		return o("status", "1", "msg", "", "data", o("total", o("total", String.valueOf((n + ORDER_PAGE - 1) / ORDER_PAGE)),
				"list", mine.subList(Math.min((p - 1) * ORDER_PAGE, n), Math.min(p * ORDER_PAGE, n))));
	}

	/** Cancels an unpaid order: its stock, points and balance come back. */
	private JSONObject cancelOrder(JSONObject u, Map<String, String> q) {
		JSONObject od = find(myOrders(u), "order_id", q.get("order_id"));
		if (od == null || !"11".equals(od.getString("status"))) {
			return fail("0", od == null ? "订单不存在" : "该订单不能取消");
		}
		od.put("status", "0");
		for (Object o : od.getJSONArray("order_goods")) {
			JSONObject og = (JSONObject) o, s = cat.specs.get(og.getString("spec_id")), g = cat.goods.get(s.getString("goods_id"));
			s.put("stock", String.valueOf(s.getIntValue("stock") + og.getIntValue("quantity")));
			g.put("sales", g.getIntValue("sales") - og.getIntValue("quantity"));
		}
		u.put("points", u.getLongValue("points") + cents(od.getString("coin_money")));
		u.put("money", money(cents(u.getString("money")) + cents(od.getString("surplus"))));
		return ok("订单已取消");
	}

	// ---- favourites

	private JSONObject favorite(JSONObject u, String act, Map<String, String> q) {
		List<JSONObject> list = list(favorites, u);
		if (act.equals("add")) {
			String gid = q.getOrDefault("goods_id", "");
			if (!cat.goods.containsKey(gid) || find(list, "goods_id", gid) != null) {
				return fail("0", cat.goods.containsKey(gid) ? "您已收藏过该商品" : "商品不存在");
			}
			list.add(o("favorites_id", id(), "goods_id", gid));
			return ok("收藏成功");
		}
		if (act.equals("cancel")) {
			JSONObject f = find(list, "favorites_id", q.get("favorites_id"));
			if (f == null) {
				return fail("0", "取消收藏失败");
			}
			list.remove(f);
			return ok("已取消收藏");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject f : list) {
			JSONObject r = brief(cat.goods.get(f.getString("goods_id")));
			r.put("favorites_id", f.get("favorites_id"));
			rows.add(r);
		}
		return o("status", "1", "msg", "", "data", rows);
	}

	// ---- helpers

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1]);
		}
		return j;
	}

	static JSONObject ok(String msg) {
		return o("status", "1", "msg", msg);
	}

	static JSONObject fail(String status, String msg) {
		return o("status", status, "msg", msg);
	}

	static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject j : list) {
			if (value != null && value.equals(j.getString(key))) {
				return j;
			}
		}
		return null;
	}

	private static List<JSONObject> list(Map<String, List<JSONObject>> m, JSONObject u) {
		return m.computeIfAbsent(u.getString("user_id"), k -> new ArrayList<>());
	}

	private String id() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static long cents(String s) {
		try {
			return Math.round(Double.parseDouble(s) * 100);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String money(long c) {
		return String.format("%d.%02d", c / 100, c % 100);
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}
}
