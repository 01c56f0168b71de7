// Stand-in for the service-bus framework (written from its callers). Its encoding of the captcha
// value (the context value rdm) is plain and documented: Base64 of the UTF-8 text; the key is not
// used. A client sends rdm = Base64(UTF-8 bytes of the captcha text).
package cn.dy.base.framework.esb.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncryptUtil {
	public static String multipleDecode(String key, String encoded) {
		return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}
}
