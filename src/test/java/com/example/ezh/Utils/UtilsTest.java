/*
 * Plain JVM tests of three helpers the server calls use: DesUtil's random and fixed ciphers, the
 * parameter signature from Signature, and Page. Page's data field holds a JSON array as a string,
 * so its rows need a second Gson pass.
 */
package com.example.ezh.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.example.ezh.entity.CgLeave;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules every server call rests on: the password cipher, the signature and the page shape. */
public class UtilsTest {

	@Test
	public void decryptRandomUndoesEncryptRandomOnlyUnderTheSameKey() {
		String cipher = DesUtil.encryptRandom("123456", "00001111");
		assertEquals("123456", DesUtil.decryptRandom(cipher, "00001111"));
		// Two encryptions of the same text under the same key must differ, yet each still
		// decrypts, so encryptRandom cannot be deterministic.
		assertNotEquals(cipher, DesUtil.encryptRandom("123456", "00001111"));
		// A wrong key must end in a RuntimeException rather than return some other text; reaching
		// fail() means it returned.
		try {
			DesUtil.decryptRandom(cipher, "321cvcxa");
			fail("decrypted under another key");
		} catch (RuntimeException expected) {
		}
		// Unlike encryptRandom, encryptFixed gives equal output for equal text and key.
		assertEquals(DesUtil.encryptFixed("user", "MUserKEY"), DesUtil.encryptFixed("user", "MUserKEY"));
	}

	@Test
	public void signatureFollowsEveryParameterButNotTheirOrder() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", "student1");
		params.put("pageSize", 10);
		String sign = Signature.getSignatureByDES(params);
		// The second map has the opposite insertion order and the integer 10 as the string "10",
		// so the signature must not depend on key order or on a value's type.
		Map<String, Object> same = new java.util.LinkedHashMap<String, Object>();
		same.put("pageSize", "10");
		same.put("account", "student1");
		assertEquals(sign, Signature.getSignatureByDES(same));
		// Changing a single value must change the signature.
		params.put("pageSize", 11);
		assertNotEquals(sign, Signature.getSignatureByDES(params));
	}

	@Test
	public void pageCarriesItsRowsAsJsonText() {
		Gson gson = new Gson();
		// The data value is an escaped JSON string holding a one-row array, which Gson leaves as
		// text in getData().
		Page page = gson.fromJson("{\"page\":2,\"data\":\"[{\\\"id\\\":\\\"7\\\",\\\"status\\\":1,\\\"remark\\\":\\\"ok\\\"}]\"}",
				Page.class);
		// The TypeToken keeps the List<CgLeave> element type, which a plain class literal would
		// lose.
		List<CgLeave> leaves = gson.fromJson(page.getData(), new TypeToken<List<CgLeave>>() {
		}.getType());
		assertEquals(2, page.getPage());
		assertEquals("7", leaves.get(0).getId());
		assertEquals("ok", leaves.get(0).getRemark());
	}
}
