// Stand-in for the shop server, which can't be had: member login pages (LoginActivity's WebView), member API (Register/FindPassword), auto-login check and the alarm registration (LogoActivity).
package stubs.server;

import static stubs.server.ShopServer.*;

import java.util.*;
import stubs.server.Store.Member;

final class Members {

	static void register() {
		route("/service/member_s5/process.asp", Members::process);
		route("/api/member.class.asp", Members::api);
		route("/api/alarm.class.asp", Members::alarm);
	}

	/** Web login: the pages LoginActivity loads, the forms they post back, and the JSON auto-login check. */
	static Answer process(Req r) {
		Store st = r.store;
		switch (r.p("mode")) {
			case "member_info_check": {
				Member m = st.member(r.p("auto_login_id"));
				if (m == null && !r.p("sns_site").isEmpty()) m = st.bySns(r.p("sns_site"), r.p("sns_id"));
				if (m == null) return result(false, "회원 정보가 없습니다. 다시 로그인해 주십시오.");
				if (m.name.isEmpty() && !m.snsSite.isEmpty()) m.name = r.p("sns_name").replace("%20", " "); // a member made by sns_login takes the SNS profile name the app sends here (its spaces as %20)
				remember(m, r);
				return result(true, m.name + "님 환영합니다.", "user_id", m.id, "user_name", m.name, "user_email", m.email, "user_mobile", m.mobile);
			}
			case "member_regist_check":
				return registForm(r, "", null);
			case "login": {
				Member m = st.member(r.p("user_id"));
				if (m == null || !m.pw.equals(r.p("user_pw"))) return loginForm(r, "아이디 또는 비밀번호가 맞지 않습니다.");
				remember(m, r);
				return loggedIn(r, m.id, "0");
			}
			case "regist": {
				String err = registError(r);
				Member m = err == null ? st.addMember(r.p("user_id")) : null;
				if (m == null) return registForm(r, err == null ? "이미 사용중인 아이디입니다." : err, null);
				fill(m, r.p("user_pw"), r.p("user_name"), r.p("user_email"), r.p("user_mobile"));
				remember(m, r);
				return loggedIn(r, m.id, "0");
			}
			case "guest":
				return loggedIn(r, st.newGuestId(), "1");
			case "sns_login": {
				if (r.p("sns_site").isEmpty() || r.p("sns_id").isEmpty()) return loginForm(r, "SNS 로그인 정보가 없습니다.");
				Member m = st.bySns(r.p("sns_site"), r.p("sns_id"));
				if (m == null) {
					m = st.addMember(r.p("sns_site") + "_" + r.p("sns_id"));
					if (m == null) m = st.member(r.p("sns_site") + "_" + r.p("sns_id"));
					m.snsSite = r.p("sns_site");
					m.snsId = r.p("sns_id");
				}
				remember(m, r);
				return loggedIn(r, m.id, "0");
			}
			case "member_modify_check": { // a member's own details to change; anyone else logs in first
				Member m = st.member(r.p("auto_login_id"));
				return m == null ? loginForm(r, "") : registForm(r, "", m);
			}
			case "modify": {
				Member m = st.member(r.p("user_id"));
				if (m == null) return loginForm(r, "회원 정보가 없습니다.");
				fill(m, r.p("user_pw"), r.p("user_name"), r.p("user_email"), r.p("user_mobile"));
				return loggedIn(r, m.id, "0");
			}
			default: // login_check, coupon_check
				return loginForm(r, "");
		}
	}

	/** Member API of RegisterActivity and FindPasswordActivity (JSON). */
	static Answer api(Req r) {
		Store st = r.store;
		switch (r.p("mode")) {
			case "app_member_regist": {
				String err = registError(r);
				if (err != null) return result(false, err);
				Member m = st.addMember(r.p("user_id"));
				if (m == null) return result(false, "이미 사용중인 아이디입니다.");
				fill(m, r.p("user_pw"), r.p("user_name"), r.p("user_email"), r.p("user_mobile"));
				return result(true, "회원가입이 완료되었습니다.");
			}
			case "app_member_change": {
				Member m = st.member(r.p("user_id"));
				if (m == null) return result(false, "회원 정보가 없습니다.");
				if (!r.p("user_pw").isEmpty() && !m.pw.equals(r.p("user_pw"))) return result(false, "비밀번호가 맞지 않습니다.");
				fill(m, r.p("change_user_pw"), r.p("change_user_name"), r.p("change_user_email"), r.p("change_user_mobile"));
				return result(true, "수정되었습니다.");
			}
			case "app_member_find_id": {
				List<Object> found = new ArrayList<>();
				for (Member m : st.members())
					if (!m.name.isEmpty() && m.name.equals(r.p("user_name")) && m.mobile.equals(r.p("user_mobile"))) found.add(obj("user_id", m.id, "reg_date", m.regDate));
				return found.isEmpty() ? result(false, "일치하는 회원 정보가 없습니다.") : result(true, "", "find_id", found);
			}
			case "app_member_find_pw": {
				Member m = st.member(r.p("user_id"));
				if (m == null || !m.name.equals(r.p("user_name")) || !m.mobile.equals(r.p("user_mobile"))) return result(false, "일치하는 회원 정보가 없습니다.");
				return result(true, "", "user_pw", m.pw);
			}
			default:
				return result(false, "알 수 없는 요청입니다.");
		}
	}

	/** LogoActivity.TaskPushProcess: the device tells its push token, flag and login id (alarm_first on install, then alarm_check2). */
	static Answer alarm(Req r) {
		String imei = r.p("user_imei");
		if (imei.isEmpty()) return result(false, "기기 정보가 없습니다.");
		Map<String, String> d = new LinkedHashMap<>();
		d.put("mode", r.p("mode"));
		for (String k : new String[] { "login_id", "user_gcm", "gcm_flag", "sns_site", "sns_id" }) d.put(k, r.p(k));
		r.store.putDevice(imei, d);
		Member m = r.store.member(r.p("login_id"));
		if (m != null) remember(m, r);
		return result(true, "");
	}

	private static String registError(Req r) {
		if (!r.p("user_id").matches("[A-Za-z0-9]{6,12}")) return "아이디는 영문과 숫자 6~12자로 입력해 주십시오.";
		if (r.p("user_pw").length() < 6 || r.p("user_pw").length() > 12) return "비밀번호는 6~12자로 입력해 주십시오.";
		if (r.p("user_name").isEmpty()) return "이름을 입력해 주십시오.";
		return null;
	}

	private static void fill(Member m, String pw, String name, String email, String mobile) {
		if (!pw.isEmpty()) m.pw = pw;
		if (!name.isEmpty()) m.name = name;
		if (!email.isEmpty()) m.email = email;
		if (!mobile.isEmpty()) m.mobile = mobile;
	}

	private static void remember(Member m, Req r) {
		if (!r.p("user_gcm").isEmpty()) m.gcm = r.p("user_gcm");
		if (!r.p("user_imei").isEmpty()) m.imei = r.p("user_imei");
	}

	/** The page reports the login to the app through its JavaScript bridge, in the "^^" form LoginActivity parses. */
	private static Answer loggedIn(Req r, String id, String guest) {
		String data = "auto_login_flag=" + flag(r, "auto_login_flag") + "^^save_id_flag=" + flag(r, "save_id_flag") + "^^guest_flag=" + guest
				+ "^^auto_login_id=" + id + "^^weblink=^^return_to_app^^close";
		return html("<p>" + esc(id) + "님 로그인되었습니다.</p><script>javascriptAccessor.getClickData('" + data.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c") + "');</script>");
	}

	private static String flag(Req r, String k) { return r.p(k).equals("1") ? "1" : "0"; }

	private static String hidden(Req r) {
		StringBuilder b = new StringBuilder();
		for (String k : new String[] { "user_gcm", "user_imei", "gcm_flag", "frkey" }) b.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.p(k))).append("\">");
		return b.toString();
	}

	private static String checks(Req r) {
		return "<label><input type=\"checkbox\" name=\"auto_login_flag\" value=\"1\"" + (flag(r, "auto_login_flag").equals("1") ? " checked" : "") + ">자동 로그인</label> "
				+ "<label><input type=\"checkbox\" name=\"save_id_flag\" value=\"1\"" + (flag(r, "save_id_flag").equals("1") ? " checked" : "") + ">아이디 저장</label>";
	}

	private static Answer loginForm(Req r, String msg) {
		String id = flag(r, "save_id_flag").equals("1") ? r.p("auto_login_id") : r.p("user_id");
		return html((msg.isEmpty() ? "" : "<p>" + esc(msg) + "</p>") + "<h3>로그인</h3>"
				+ "<form method=\"post\" action=\"process.asp?mode=login\">" + hidden(r) + checks(r)
				+ "<p><input name=\"user_id\" placeholder=\"아이디\" value=\"" + esc(id) + "\"></p><p><input type=\"password\" name=\"user_pw\" placeholder=\"비밀번호\"></p>"
				+ "<button>로그인</button></form>"
				+ "<form method=\"post\" action=\"process.asp?mode=guest\">" + hidden(r) + "<button>비회원 주문</button></form>"
				+ "<p><a href=\"process.asp?mode=member_regist_check\">회원가입</a></p>"
				+ "<p><a href=\"javascript:javascriptAccessor.getClickData('sns_naver')\">네이버</a> <a href=\"javascript:javascriptAccessor.getClickData('sns_kakao')\">카카오</a> "
				+ "<a href=\"javascript:javascriptAccessor.getClickData('sns_facebook')\">페이스북</a> <a href=\"javascript:javascriptAccessor.getClickData('sns_google')\">구글</a></p>");
	}

	/** The sign-up form, or with a member the form that changes their details (their ID fixed, the password kept when left empty). */
	private static Answer registForm(Req r, String msg, Member m) {
		StringBuilder b = new StringBuilder(msg.isEmpty() ? "" : "<p>" + esc(msg) + "</p>").append(m == null ? "<h3>회원가입</h3><form method=\"post\" action=\"process.asp?mode=regist\">" : "<h3>회원정보 수정</h3><form method=\"post\" action=\"process.asp?mode=modify\">").append(hidden(r)).append(checks(r));
		String[][] fields = { { "user_id", "아이디" }, { "user_pw", "비밀번호" }, { "user_name", "이름" }, { "user_email", "이메일" }, { "user_mobile", "휴대폰 (010-0000-0000)" } };
		String[] had = m == null ? null : new String[] { m.id, "", m.name, m.email, m.mobile };
		for (int i = 0; i < fields.length; i++)
			b.append("<p><input name=\"").append(fields[i][0]).append(i == 1 ? "\" type=\"password" : m != null && i == 0 ? "\" readonly=\"readonly" : "").append("\" placeholder=\"").append(fields[i][1]).append("\" value=\"")
					.append(i == 1 ? "" : esc(m == null ? r.p(fields[i][0]) : had[i])).append("\"></p>");
		return html(b.append(m == null ? "<button>가입하기</button></form>" : "<button>수정하기</button></form>").toString());
	}
}
