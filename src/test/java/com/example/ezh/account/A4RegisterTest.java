/*
 * Registers a new student from the login screen. It fills every text field, gender, boarding
 * choice, school and birthday, then asks for an SMS code. It submits first with a wrong code and
 * then with the one the server recorded for the contact phone, and finally reads the stored
 * registration row.
 */
package com.example.ezh.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.gson.JsonObject;

import ezhstub.Store;

/** A4: a new student fills in the form (school list, birthday, SMS code); a wrong code is refused, the right one stores the registration for review. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class A4RegisterTest extends Account {
	@Test
	public void registers() throws Exception {
		p.start();
		// Before any choice the school spinner shows a placeholder entry with a null id and holds
		// 3 rows in all.
		see("click 注册", "activity RegistInfomationActivity", "#registinfo_schoolinfo \"{schoolName=请选择就读学校, id=null}\" 3 rows");
		String[] typed = { "name 周新", "idcard 110101200801010022", "graduateshcool 城南中学", "schoolMajor 软件技术",
				"schoolTime 2024", "multiracial 汉族", "nativeprace 北京", "residenceAddress 北京市东城区", "parentphone 13900000031",
				"contactsaddress 北京市东城区一号", "contactspostcode 100010", "contactsphone 13900000030" };
		// Each entry becomes "type registinfo_<suffix> <text>", the suffix naming the field.
		for (String t : typed)
			p.step("type registinfo_" + t);
		p.step("click registinfo_women");
		p.step("click registinfo_liveinshcool_yes");
		// Row 2 of the school spinner is the choice the final check expects as schoolId 1.
		p.step("row registinfo_schoolinfo 2");
		p.step("click registinfo_brithday");
		p.step("date 2008-01-01");
		see("button 确定", "2008年1月1日");
		see("click 获取验证码", "请稍后");
		p.step("type registinfo_code 000000");
		see("click 提交", "toast \"错误：验证码错误\"");
		// sms reads the newest code recorded for the number, so the earlier wrong try does not get
		// in the way.
		p.step("type registinfo_code " + sms("13900000030"));
		see("click 提交", "toast \"信息已经提交，请等待审核\"", "activity LoginActivity");
		synchronized (Store.class) {
			JsonObject r = Store.find("registration", "phone", "13900000030");
			// The four fields are joined into one string so a failure shows them all: sex 1
			// follows the women button, schoolId 1 the spinner row.
			assertEquals("周新 1 1 0", r.get("name").getAsString() + " " + r.get("sex").getAsString() + " " + r.get("schoolId").getAsString() + " " + r.get("status").getAsString());
		}
	}
}
