// Stand-in for the shop server, which can't be had: the board (notices, the member's questions and their types, writing a question) and the order notice of the Q&A centre.
package stubs.server;

import static stubs.server.ShopServer.*;

import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

public final class Board {

	/** A notice or a member's question (with the shop's answer, once given). */
	public static final class Post {
		public final int no;
		public final String userId, mode, subject, content, regDate = LocalDate.now().toString();
		public final Map<String, byte[]> files;
		public volatile String answer = "", answerDate = "";
		Post(int no, String userId, String mode, String subject, String content, Map<String, byte[]> files) {
			this.no = no; this.userId = userId; this.mode = mode; this.subject = subject; this.content = content; this.files = files;
		}
	}

	/** The board's records, kept in the Store. */
	public static final class Desk {
		public final List<Post> notices = new CopyOnWriteArrayList<>(), questions = new CopyOnWriteArrayList<>();
		final AtomicInteger seq = new AtomicInteger();
		Desk() {
			notice("[공지]", "배송 안내", "주문하신 상품은 결제 후 3~5일 안에 받으실 수 있습니다.");
			notice("[공지]", "설 연휴 배송 일정", "연휴 기간에는 제작과 배송이 쉽니다.");
			notice("[이벤트]", "포토북 할인", "이번 달 포토북을 <b>20%</b> 할인합니다.");
		}
		/** Adds a notice, newest first. */
		public Post notice(String mode, String subject, String content) {
			Post p = new Post(seq.incrementAndGet(), "", mode, subject, content, Map.of());
			notices.add(0, p);
			return p;
		}
	}

	static final String[][] TYPES = { { "1", "주문", "주문 문의", "주문 관련 문의 내용을 적어 주십시오." }, { "2", "배송", "배송 문의", "주문번호와 함께 적어 주십시오." }, { "99", "기타", "", "" } };

	static void register() {
		route("/api/board.class.asp?mode=app_notice_list", Board::notices);
		route("/api/board.class.asp?mode=app_inquiry_list", Board::questions);
		route("/api/board.class.asp?mode=app_inquiry_type", r -> {
			List<Object> types = new ArrayList<>();
			for (String[] t : TYPES) types.add(obj("inquiry_mode", Integer.valueOf(t[0]), "inquiry_type", t[1], "subject", t[2], "content", t[3]));
			return result(true, "", "inquiry", types);
		});
		route("/api/board.class.asp?mode=app_inquiry_write_s2", Board::write);
		route("/api/order.class.asp?mode=app_order_info", Board::orderInfo);
	}

	/** Ten notices a page, from page 1. */
	static Answer notices(Req r) {
		List<Post> all = r.store.board.notices;
		int from = Math.max(0, Orders.num(r.p("page")) - 1) * 10;
		List<Object> page = new ArrayList<>();
		for (int i = from; i < Math.min(all.size(), from + 10); i++) {
			Post p = all.get(i);
			page.add(obj("no", String.valueOf(p.no), "mode", p.mode, "subject", p.subject, "reg_date", p.regDate, "content", p.content));
		}
		return result(true, "", "notice", page);
	}

	static Answer questions(Req r) {
		if (r.p("user_id").isEmpty()) return result(false, "로그인 정보가 없습니다.");
		List<Object> mine = new ArrayList<>();
		for (Post p : r.store.board.questions)
			if (p.userId.equals(r.p("user_id")))
				mine.add(obj("no", String.valueOf(p.no), "mode", p.mode, "subject", p.subject, "reg_date", p.regDate, "content", p.content,
						"answer_date", p.answerDate, "answer_mode", p.answerDate.isEmpty() ? "답변대기" : "답변완료", "answer", p.answer));
		return result(true, "", "inquiry", mine);
	}

	/** QuestionAddActivity: multipart, with up to three pictures as "ufiles". */
	static Answer write(Req r) {
		Map<String, String> f = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		if (!Orders.multipart(r, f, files)) return result(false, "문의 형식이 잘못되었습니다.");
		String user = f.getOrDefault("user_id", ""), subject = f.getOrDefault("subject", "").trim(), content = f.getOrDefault("content", "").trim();
		if (user.isEmpty()) return result(false, "로그인 정보가 없습니다.");
		if (subject.isEmpty() || content.isEmpty()) return result(false, "문의 제목과 내용을 입력해 주십시오.");
		String mode = "기타";
		for (String[] t : TYPES) if (t[0].equals(f.get("inquiry_mode"))) mode = t[1];
		Desk d = r.store.board;
		d.questions.add(0, new Post(d.seq.incrementAndGet(), user, mode, subject, content, Collections.unmodifiableMap(files)));
		return result(true, "문의가 등록되었습니다.");
	}

	/** The Q&A centre's notice about the member's latest order: 2 while it is being made, else 1 (none). */
	static Answer orderInfo(Req r) {
		Orders.Order last = null;
		for (Orders.Order o : r.store.book.orders.values())
			if (o.userId.equals(r.p("user_id")) && o.status.equals("paid") && (last == null || o.no.compareTo(last.no) > 0)) last = o;
		return result(true, "", "popup_info", last == null ? "1" : "2", "order_no", last == null ? "" : last.no);
	}
}
