// Stand-in server for tests and local runs: account calls (login, SMS codes, register, password, e-mail, phone, avatar, update).
package ezhstub;

import static ezhstub.StandInServer.on;
import static ezhstub.Store.*;

import java.util.Map;
import java.util.Random;

import com.google.gson.JsonObject;

class AccountApi {
	static void routes() {
		on("main/login.app", r -> pub(r.me()));
		on("main/getCode.app", r -> {
			String code = String.valueOf(100000 + new Random().nextInt(900000));
			r.session().put("phone", r.p("phone"));
			r.session().put("code", code);
			add("sms", row("phone", r.p("phone"), "code", code));
			System.out.println("SMS to " + r.p("phone") + ": code " + code);
			return "1";
		});
		on("main/resetPws.app", r -> {
			JsonObject u = find("user", "account", r.p("account"));
			if (u == null)
				throw new Req.No("账号不存在");
			r.code(s(u, "phone"));
			u.addProperty("password", r.plain("password"));
			return "1";
		});
		on("user/getSchool.app", r -> t("school"));
		on("user/supplementary_information.app", r -> {
			r.code(r.p("phone"));
			JsonObject o = row("status", 0);
			for (Map.Entry<String, String> e : r.params.entrySet())
				if (!e.getKey().equals("sign") && !e.getKey().equals("code"))
					o.addProperty(e.getKey(), e.getValue());
			add("registration", o);
			return "1";
		});
		on("user/modifyPassword.app", r -> {
			r.me().addProperty("password", r.plain("newPassword"));
			return "1";
		});
		on("user/modifyEMail.app", r -> {
			r.me().addProperty("EMail", r.p("EMail"));
			return "1";
		});
		on("user/modifyPhone.app", r -> {
			r.me();
			r.code(r.p("phone"));
			r.me().addProperty("phone", r.p("phone"));
			return "1";
		});
		on("upload/uploadLogo.app", r -> {
			String logo = "/userLogo/" + s(r.me(), "account");
			files.put(logo + ".png", r.files.get(0).data);
			files.put(logo + "_logo.png", r.files.get(0).data);
			r.me().addProperty("headImageUrl", "/image/getimg.app?url=" + logo + ".png");
			return s(r.me(), "headImageUrl");
		});
		on("image/getimg.app", r -> file(r.p("url")));
		on("update/getNewVersionRecord.app", r -> {
			JsonObject u = t("update").get(t("update").size() - 1);
			return u.get("version").getAsInt() > Integer.parseInt(r.p("version")) ? u : "0";
		});
	}
}
