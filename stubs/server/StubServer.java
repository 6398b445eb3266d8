// Stands in for the app's own server (request.php) on this host: an in-memory server that answers the app's requests, seeded from seed.json.
// Usage: java -cp <classes>:<json.jar> StubServer <port> <seed.json>; listens on 127.0.0.1:<port>, reached by the app as an HTTP proxy.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	static final int PAGE = 10;
	static final int THUMB = 100;
	static final long DAY = 24L * 60 * 60 * 1000;
	static final String[] INTS = ("Gender Height Complexion Weight MaritalStatus Handicap Manglik State EducationLevel Income FathersIncome "
			+ "DesireToWork Profession FathersProfession PatrikaMilanEssential BirthDayOfMonth BirthMonth BirthYear").split(" ");
	static final String[] UNKNOWN_INTS = "NumberOfBrothers NumberOfSisters BirthHour BirthMinute".split(" ");
	static final String[] ARRAYS = "EducationField EducationQualification".split(" ");
	static final String[] STRINGS = ("FirstName LastName FullName About Hometown ResidingIn FathersName GrandfathersName PaternalGotra "
			+ "MaternalGotra BirthPlace Organization Designation PhoneNumber1 PhoneNumber2 PhoneNumber3 PhoneNumber4 Email Notes PartnersExpectation").split(" ");
	static final String[] CONTACT = "PhoneNumber1 PhoneNumber2 PhoneNumber3 PhoneNumber4 Email".split(" ");
	static final Map<String, String> PAST = Map.of("accept", "accepted", "decline", "declined", "ignore", "ignored");
	static final Map<Integer, String> NAMES = new HashMap<>();
	static {
		String s = "1 CheckLogin 2 Register 3 GcmRegister 5 GetMyInfo 6 SaveMyInfo 7 SyncContacts 8 ReportSyncContactsError 9 GetDirectoryEntry "
				+ "10 SaveDirectoryEntry 11 DeleteDirectoryEntry 12 SearchDirectory 13 GetRecentlyViewedDirectoryEntry 14 GetConnectionList "
				+ "15 GetConnectionDetail 16 GetEventList 22 GetDirectoryEntryImage 23 SendVerificationSms 24 VerificationSmsReceived "
				+ "26 GetProductList 27 InformProductPurchased 28 ShowInterest 29 GetDirectoryEntryThumbnail 30 GetEventThumbnail "
				+ "31 GetInterestSent 32 GetInterestReceived 35 GetAboutMeSuggestions 37 UpdateInterestResponse";
		String[] p = s.split(" ");
		for (int i = 0; i < p.length; i += 2) NAMES.put(Integer.parseInt(p[i]), p[i + 1]);
	}

	static class User {
		String id, password, device, gcmToken;
		String phone; // verified, "+91 9876543210"; null until verified
		String pendingPhone;
		int pendingCode;
		JSONObject myInfo; // null until saved
		Entry entry; // own, not deleted; null if none
		List<Integer> viewed = new ArrayList<>(); // newest first
		List<Connection> connections = new ArrayList<>();
		List<JSONObject> purchases = new ArrayList<>();
		List<String> syncErrors = new ArrayList<>();
	}

	static class Entry {
		int id;
		String owner; // user id, null for seeded entries
		boolean deleted, smsOnly;
		String deleteReason;
		JSONObject data = new JSONObject();
		List<String> photoIds = new ArrayList<>();
	}

	static class Photo {
		String id;
		int entryId;
		byte[] jpeg, thumb;
	}

	static class Interest {
		String from; // user id
		int to; // entry id
		String status = "pending";
	}

	static class Connection {
		String id;
		int entryId;
		List<String> via;
	}

	static class Fail extends Exception {
		Fail(String message) {
			super(message);
		}
	}

	static final SecureRandom random = new SecureRandom();
	static JSONObject seed, texts;
	static final Map<String, User> users = new LinkedHashMap<>();
	static final TreeMap<Integer, Entry> entries = new TreeMap<>();
	static final Map<String, Photo> photos = new HashMap<>();
	static final List<Interest> interests = new ArrayList<>(); // oldest first
	static final Map<String, byte[]> eventPics = new HashMap<>();
	static int nextUser = 1001, nextEntry = 101, nextPhoto = 1, nextConnection = 1;

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: java StubServer <port> <seed.json>");
			System.exit(2);
		}
		System.setProperty("java.awt.headless", "true");
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		texts = seed.getJSONObject("Texts");
		JSONArray events = seed.getJSONArray("Events");
		for (int i = 0; i < events.length(); i++) {
			JSONObject ev = events.getJSONObject(i);
			BufferedImage img = new BufferedImage(THUMB, THUMB, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.decode(ev.getString("Color")));
			g.fillRect(0, 0, THUMB, THUMB);
			g.dispose();
			eventPics.put(String.valueOf(ev.getInt("Id")), jpeg(img));
		}
		JSONArray biodatas = seed.getJSONArray("Biodatas");
		for (int i = 0; i < biodatas.length(); i++) {
			JSONObject b = biodatas.getJSONObject(i);
			Entry e = new Entry();
			e.id = nextEntry++;
			e.smsOnly = b.optBoolean("SmsOnly", false);
			copyFields(b, e.data);
			entries.put(e.id, e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", StubServer::exchange);
		server.start();
		System.out.println("StubServer listening on 127.0.0.1:" + args[0] + " with " + entries.size() + " biodatas, " + events.length() + " events");
	}

	static void exchange(HttpExchange ex) {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] answer = handle(ex.getRequestHeaders().getFirst("id2"), ex.getRequestHeaders().getFirst("id3"),
					ex.getRequestHeaders().getFirst("id4"), new String(body, StandardCharsets.UTF_8), ex.getRequestURI().toString());
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, answer.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(answer);
			}
		} catch (Exception e) {
			System.out.println("I/O error: " + e);
		} finally {
			ex.close();
		}
	}

	static synchronized byte[] handle(String requestId, String userId, String password, String body, String uri) {
		JSONObject out = new JSONObject();
		User u = null;
		int id = 0;
		try {
			try {
				id = Integer.parseInt(requestId == null ? "" : requestId.trim());
			} catch (NumberFormatException nfe) {
				throw new Fail("Bad request: request id is missing.");
			}
			JSONObject in = body.isBlank() ? new JSONObject() : new JSONObject(body);
			if (id != 2) {
				u = userId == null ? null : users.get(userId);
				if (u == null || !u.password.equals(password)) throw new Fail("Unknown user or wrong password. Please reinstall the app.");
			}
			out.put("Result", "success");
			switch (id) {
				case 1 -> {
					out.put("IsPhoneNumberOkay", u.phone != null);
					out.put("IsMyInfoOkay", u.myInfo != null);
				}
				case 2 -> u = register(in, out);
				case 3 -> u.gcmToken = str(in, "RegistrationId");
				case 5 -> out.put("MyInfo", myInfo(u));
				case 6 -> out.put("Message", saveMyInfo(u, obj(in, "MyInfo")));
				case 7 -> syncContacts(u, in);
				case 8 -> {
					String report = "ErrorMessage: " + str(in, "ErrorMessage") + "\nStackTrace: " + str(in, "StackTrace");
					u.syncErrors.add(report);
					System.out.println("Sync contacts error from user " + u.id + ":\n" + report);
				}
				case 9 -> getDirectoryEntry(u, in, out);
				case 10 -> out.put("Message", saveDirectoryEntry(u, obj(in, "DirectoryEntry")));
				case 11 -> out.put("Message", deleteDirectoryEntry(u, str(in, "ReasonId")));
				case 12 -> search(u, in, out);
				case 13 -> page(u, u.viewed.stream().map(entries::get).filter(StubServer::live).toList(), null, in, out);
				case 14 -> connectionList(u, in, out);
				case 15 -> connectionDetail(u, str(in, "ConnectionId"), out);
				case 16 -> eventList(u, out);
				case 22 -> {
					Photo p = photos.get(str(in, "PhotoId"));
					if (p == null || !live(entries.get(p.entryId))) throw new Fail("This photo is no longer available.");
					out.put("Photo", new JSONObject().put("Id", p.id).put("Pic", b64(p.jpeg)));
				}
				case 23 -> sendVerificationSms(u, integer(in, "CountryCode"), str(in, "PhoneNumber"));
				case 24 -> {
					int code = integer(in, "VerificationCode");
					if (u.pendingPhone == null) throw new Fail("Please ask for a verification SMS first.");
					if (code != u.pendingCode) throw new Fail("Verification code is incorrect.");
					u.phone = u.pendingPhone;
					u.pendingPhone = null;
				}
				case 26 -> productList(u, out);
				case 27 -> out.put("Message", productPurchased(u, str(in, "OriginalJson"), str(in, "Signature")));
				case 28 -> showInterest(u, integer(in, "DirectoryEntryId"), out);
				case 29 -> {
					Entry e = visible(u, integer(in, "DirectoryEntryId"));
					Photo p = e.photoIds.isEmpty() ? null : photos.get(e.photoIds.get(0));
					out.put("Thumbnail", new JSONObject().put("Id", p == null ? "" : p.id).put("Pic", p == null ? "" : b64(p.thumb)));
				}
				case 30 -> {
					String eventId = str(in, "EventId");
					if (!eventPics.containsKey(eventId)) throw new Fail("Unknown sammelan " + eventId + ".");
					out.put("Thumbnail", new JSONObject().put("Id", eventId).put("Pic", b64(eventPics.get(eventId))));
				}
				case 31 -> page(u, sentTo(u), true, in, out);
				case 32 -> page(u, receivedFrom(u), false, in, out);
				case 35 -> out.put("Suggestions", suggestions(u));
				case 37 -> out.put("Message", updateInterestResponse(u, integer(in, "DirectoryEntryId"), str(in, "Status")));
				default -> throw new Fail("Bad request: unknown request id " + id + ".");
			}
			out.put("Counts", counts(u));
		} catch (Fail f) {
			out = new JSONObject().put("Result", "failure").put("Message", f.getMessage());
		} catch (Exception e) {
			out = new JSONObject().put("Result", "failure").put("Message", "Bad request: " + e.getMessage());
		}
		System.out.println(LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " POST " + uri + " id2=" + requestId + " ("
				+ NAMES.getOrDefault(id, "?") + ") user=" + (u != null ? u.id : userId) + " -> " + out.getString("Result")
				+ (out.has("Message") ? ": " + out.getString("Message") : ""));
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---- request key access: a missing key is a bad request

	static String str(JSONObject in, String key) throws Fail {
		if (!in.has(key) || in.isNull(key)) throw new Fail("Bad request: " + key + " is missing.");
		return String.valueOf(in.get(key));
	}

	static int integer(JSONObject in, String key) throws Fail {
		if (!in.has(key)) throw new Fail("Bad request: " + key + " is missing.");
		return in.getInt(key);
	}

	static JSONObject obj(JSONObject in, String key) throws Fail {
		if (!in.has(key)) throw new Fail("Bad request: " + key + " is missing.");
		return in.getJSONObject(key);
	}

	// ---- login, phone, my info

	static User register(JSONObject in, JSONObject out) throws Fail {
		User u = new User();
		u.device = str(in, "DeviceSoftwareVersion");
		u.id = String.valueOf(nextUser++);
		u.password = String.format("%016x", random.nextLong());
		users.put(u.id, u);
		out.put("UserId", u.id).put("Password", u.password);
		return u;
	}

	static void sendVerificationSms(User u, int countryCode, String phoneNumber) throws Fail {
		String digits = phoneNumber.replaceAll("\\D", "");
		if (countryCode <= 0) throw new Fail("Please select your country.");
		if (digits.length() < 6 || digits.length() > 15) throw new Fail("Please enter a valid phone number.");
		u.pendingPhone = "+" + countryCode + " " + digits;
		u.pendingCode = 1000 + random.nextInt(9000);
		System.out.println("SMS to " + u.pendingPhone + ": Your verification code is " + u.pendingCode);
	}

	static JSONObject myInfo(User u) {
		JSONObject j = new JSONObject();
		j.put("PhoneNumber", u.phone == null ? "" : u.phone);
		JSONObject saved = u.myInfo == null ? new JSONObject() : u.myInfo;
		for (String k : new String[] { "FullName", "EmailAddress" }) j.put(k, saved.optString(k, ""));
		for (String k : new String[] { "Candidate", "Gender", "Knows" }) j.put(k, saved.optInt(k, 0));
		j.put("MaxEventsSelected", seed.getInt("MaxEventsSelected"));
		JSONArray events = new JSONArray();
		for (Object o : seed.getJSONArray("Events")) {
			JSONObject ev = (JSONObject) o;
			events.put(ev.getInt("Id") + ":" + ev.getString("Name") + ", " + ev.getString("Date"));
		}
		j.put("Events", events);
		j.put("EventsSelected", saved.optJSONArray("EventsSelected") == null ? new JSONArray() : saved.getJSONArray("EventsSelected"));
		return j;
	}

	static String saveMyInfo(User u, JSONObject info) throws Fail {
		String fullName = info.optString("FullName", "").trim(), email = info.optString("EmailAddress", "").trim();
		int candidate = info.optInt("Candidate", 0), gender = info.optInt("Gender", 0), knows = info.optInt("Knows", 0);
		if (fullName.isEmpty() || fullName.matches("\\d+")) throw new Fail("Please enter your name.");
		if (candidate != 1 && candidate != 2) throw new Fail("Please specify if you are a candidate.");
		if (candidate == 1 && gender != 1 && gender != 2) throw new Fail("Please select your gender.");
		if (candidate == 2 && knows <= 0) throw new Fail("Please select if you know any candidate.");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address.");
		JSONArray selected = info.optJSONArray("EventsSelected") == null ? new JSONArray() : info.getJSONArray("EventsSelected");
		int max = seed.getInt("MaxEventsSelected");
		if (selected.length() > max) throw new Fail("You can select maximum " + max + " sammelans.");
		JSONArray events = new JSONArray();
		for (int i = 0; i < selected.length(); i++) {
			if (event(selected.getInt(i)) == null) throw new Fail("Unknown sammelan " + selected.getInt(i) + ".");
			events.put(selected.getInt(i));
		}
		boolean first = u.myInfo == null;
		u.myInfo = new JSONObject().put("FullName", fullName).put("EmailAddress", email).put("Candidate", candidate)
				.put("Gender", candidate == 1 ? gender : 0).put("Knows", candidate == 2 ? knows : 0).put("EventsSelected", events);
		return first ? "Welcome, " + fullName + "! Your information is saved." : "Your information is updated.";
	}

	static JSONObject event(int id) {
		for (Object o : seed.getJSONArray("Events")) if (((JSONObject) o).getInt("Id") == id) return (JSONObject) o;
		return null;
	}

	// ---- directory entries

	static void copyFields(JSONObject from, JSONObject to) {
		for (String k : INTS) if (from.optInt(k, 0) != 0) to.put(k, from.getInt(k));
		for (String k : UNKNOWN_INTS) to.put(k, from.optInt(k, -1) < 0 ? -1 : from.getInt(k));
		for (String k : ARRAYS) {
			JSONArray a = from.optJSONArray(k);
			if (a != null) {
				JSONArray copy = new JSONArray();
				for (int i = 0; i < a.length(); i++) copy.put(a.getInt(i));
				to.put(k, copy);
			}
		}
		for (String k : STRINGS) {
			String s = from.isNull(k) ? "" : from.optString(k, "").trim();
			if (!s.isEmpty()) to.put(k, s);
		}
	}

	static String saveDirectoryEntry(User u, JSONObject in) throws Exception {
		JSONObject d = new JSONObject();
		copyFields(in, d);
		for (String k : INTS) if (d.optInt(k) < 0) throw new Fail("Bad request: " + k + " is negative.");
		if (!d.has("FirstName")) throw new Fail("Please enter first name.");
		if (!d.has("LastName")) throw new Fail("Please enter last name.");
		if (d.optInt("Gender") != 1 && d.optInt("Gender") != 2) throw new Fail("Please select gender");
		if (d.optString("About").length() < 5) throw new Fail("Please type few words about you in the \"About Me\" section");
		if (!d.has("PhoneNumber1") && !d.has("PhoneNumber2") && !d.has("PhoneNumber3") && !d.has("PhoneNumber4")) throw new Fail("Please enter phone number.");
		if (!d.has("Email")) throw new Fail("Please enter email address.");
		int year = d.optInt("BirthYear");
		if (year != 0 && (year < 1900 || year > LocalDate.now().getYear() || d.optInt("BirthMonth") > 12 || d.optInt("BirthDayOfMonth") > 31))
			throw new Fail("Please enter a valid birth date.");
		if (d.getInt("BirthHour") > 23 || d.getInt("BirthMinute") > 59) throw new Fail("Please enter a valid birth time.");
		// Decode every added photo before changing anything, so a bad one leaves the entry as it was.
		List<Photo> added = new ArrayList<>();
		JSONArray photoAdded = in.optJSONArray("PhotoAdded");
		for (int i = 0; photoAdded != null && i < photoAdded.length(); i++) {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(photoAdded.getString(i))));
			if (img == null) throw new Fail("Photo " + (i + 1) + " could not be read.");
			Photo p = new Photo();
			p.jpeg = jpeg(scaled(img, Math.max(img.getWidth(), img.getHeight())));
			p.thumb = jpeg(scaled(img, THUMB));
			added.add(p);
		}
		boolean isNew = u.entry == null;
		if (isNew) {
			u.entry = new Entry();
			u.entry.id = nextEntry++;
			u.entry.owner = u.id;
			entries.put(u.entry.id, u.entry);
		}
		Entry e = u.entry;
		e.data = d;
		JSONArray photoDeleted = in.optJSONArray("PhotoDeleted");
		for (int i = 0; photoDeleted != null && i < photoDeleted.length(); i++) {
			String pid = String.valueOf(photoDeleted.get(i));
			if (e.photoIds.remove(pid)) photos.remove(pid);
		}
		for (Photo p : added) {
			p.id = String.valueOf(nextPhoto++);
			p.entryId = e.id;
			photos.put(p.id, p);
			e.photoIds.add(p.id);
		}
		return isNew ? "Your biodata is saved. Its biodata id is " + e.id + "." : "Your biodata is updated.";
	}

	static String deleteDirectoryEntry(User u, String reasonId) throws Fail {
		int reason;
		try {
			reason = Integer.parseInt(reasonId.trim());
		} catch (NumberFormatException nfe) {
			throw new Fail("Bad request: ReasonId is not a number.");
		}
		if (reason <= 0) throw new Fail("Please select reason");
		if (u.entry == null) throw new Fail("You have no biodata to delete.");
		u.entry.deleted = true;
		u.entry.deleteReason = reasonId.trim();
		int id = u.entry.id;
		u.entry = null;
		return "Your biodata " + id + " is deleted.";
	}

	static boolean live(Entry e) {
		return e != null && !e.deleted;
	}

	static Entry visible(User u, int entryId) throws Fail {
		Entry e = entries.get(entryId);
		if (!live(e)) throw new Fail("Biodata " + entryId + " does not exist.");
		return e;
	}

	static boolean isOwner(User u, Entry e) {
		return u.id.equals(e.owner);
	}

	static long unlockedUntil(User u) {
		long until = 0;
		for (JSONObject p : u.purchases) until = Math.max(until, p.getLong("Until"));
		return until;
	}

	static boolean isLocked(User u, Entry e) {
		return !isOwner(u, e) && unlockedUntil(u) <= System.currentTimeMillis();
	}

	static String line1(Entry e) {
		return e.data.has("FullName") ? e.data.getString("FullName") : (e.data.optString("FirstName") + " " + e.data.optString("LastName")).trim();
	}

	static int age(Entry e) {
		int year = e.data.optInt("BirthYear");
		if (year <= 0) return -1;
		YearMonth ym = YearMonth.of(year, Math.max(1, e.data.optInt("BirthMonth")));
		LocalDate birth = ym.atDay(Math.min(Math.max(1, e.data.optInt("BirthDayOfMonth")), ym.lengthOfMonth()));
		return Period.between(birth, LocalDate.now()).getYears();
	}

	static String heightText(int id) {
		int inches = 47 + id;
		return (inches / 12) + "ft " + (inches % 12) + "in";
	}

	static String line2(Entry e) {
		List<String> parts = new ArrayList<>();
		if (age(e) >= 0) parts.add(age(e) + " yrs");
		if (e.data.optInt("Height") > 0) parts.add(heightText(e.data.getInt("Height")));
		String town = e.data.optString("ResidingIn", e.data.optString("Hometown", ""));
		if (!town.isEmpty()) parts.add(town);
		return String.join(", ", parts);
	}

	static String fill(String template, Map<String, String> values) {
		Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(template);
		StringBuilder sb = new StringBuilder();
		while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(values.getOrDefault(m.group(1), "")));
		return m.appendTail(sb).toString();
	}

	static String firstPhone(Entry e) {
		for (int i = 1; i <= 4; i++) if (e.data.has("PhoneNumber" + i)) return e.data.getString("PhoneNumber" + i);
		return null;
	}

	// An entry nobody owns but that has a phone number (seeded as SMS-only) is told of interest by SMS from the viewer's phone.
	static boolean isSmsContact(Entry e) {
		return e.owner == null && e.smsOnly && firstPhone(e) != null;
	}

	static Interest interest(String from, Entry to) {
		if (from == null || to == null) return null;
		for (Interest i : interests) if (i.from.equals(from) && i.to == to.id) return i;
		return null;
	}

	static JSONObject entryJson(User u, Entry e, boolean contactDetails) {
		JSONObject j = new JSONObject(e.data.toString());
		if (!contactDetails) for (String k : CONTACT) j.remove(k);
		j.put("DirectoryEntryId", e.id).put("FullName", line1(e)).put("Line1", line1(e)).put("Line2", line2(e));
		j.put("ShareText", fill(texts.getString("ShareText"), Map.of("Line1", line1(e), "Line2", line2(e), "Id", String.valueOf(e.id))));
		JSONArray thumbs = new JSONArray();
		for (String pid : e.photoIds) thumbs.put(new JSONObject().put("Id", pid).put("Pic", b64(photos.get(pid).thumb)));
		j.put("Thumbnail", thumbs);
		Interest sent = interest(u.id, e), received = u.entry == null ? null : interest(e.owner, u.entry);
		if (sent != null) j.put("InterestSentStatus", sent.status);
		if (received != null) j.put("InterestReceivedStatus", received.status);
		j.put("IsLocked", isLocked(u, e));
		j.put("CanShowInterest", !isOwner(u, e) && sent == null);
		j.put("CanRespondToInterest", received != null && received.status.equals("pending"));
		j.put("CanChangeInterestResponse", received != null && !received.status.equals("pending"));
		return j;
	}

	// The keys GetDirectoryEntry and GetConnectionDetail share; also records the view.
	static void entryAnswer(User u, Entry e, List<String> via, boolean contactDetails, JSONObject out) {
		if (!isOwner(u, e)) {
			u.viewed.remove(Integer.valueOf(e.id));
			u.viewed.add(0, e.id);
		}
		out.put("ConnectionDetail", new JSONObject().put("Line1", line1(e)).put("Line2", line2(e)).put("IsLocked", isLocked(u, e))
				.put("Connections", new JSONArray(via)));
		out.put("DirectoryEntry", entryJson(u, e, contactDetails));
		long views = users.values().stream().filter(o -> o.viewed.contains(e.id)).count();
		long until = unlockedUntil(u);
		out.put("MessageTop", isOwner(u, e) ? "This is your biodata." : isLocked(u, e) ? "Unlock to see the contact details of this biodata."
				: "Contact details are unlocked till " + LocalDate.ofEpochDay(until / DAY) + ".");
		out.put("MessageBottom", "Biodata id " + e.id + ", viewed by " + views + (views == 1 ? " person." : " people."));
		out.put("TextUnlock", texts.getString("Unlock")).put("TextShowInterest", texts.getString("ShowInterest")).put("TextShare", texts.getString("Share"));
		out.put("IsSmsPermissionRequiredForSharing", isSmsContact(e));
	}

	static void getDirectoryEntry(User u, JSONObject in, JSONObject out) throws Fail {
		boolean include = integer(in, "IncludeContactDetails") == 1;
		if (!in.has("DirectoryEntryId")) {
			if (u.entry == null) {
				out.put("ConnectionDetail", new JSONObject().put("Line1", "").put("Line2", "").put("IsLocked", false).put("Connections", new JSONArray()));
				out.put("MessageTop", "").put("MessageBottom", "").put("TextUnlock", texts.getString("Unlock"))
						.put("TextShowInterest", texts.getString("ShowInterest")).put("TextShare", texts.getString("Share"))
						.put("ContactDetailsMessage", "").put("IsSmsPermissionRequiredForSharing", false);
				return;
			}
			entryAnswer(u, u.entry, List.of(), include, out);
			out.put("ContactDetailsMessage", include ? "" : "Contact details were not asked for.");
			return;
		}
		Entry e = visible(u, integer(in, "DirectoryEntryId"));
		Connection c = u.connections.stream().filter(x -> x.entryId == e.id).findFirst().orElse(null);
		boolean allowed = !isLocked(u, e);
		entryAnswer(u, e, c == null ? List.of() : c.via, include && allowed, out);
		out.put("ContactDetailsMessage", include && allowed ? "" : !include ? "Contact details were not asked for." : "Please unlock to see contact details.");
	}

	// ---- lists

	static boolean matches(Entry e, JSONObject f) {
		JSONObject d = e.data;
		for (String k : new String[] { "Gender", "DesireToWork", "Manglik", "Handicap", "MaritalStatus" })
			if (f.optInt(k) != 0 && d.optInt(k) != f.optInt(k)) return false;
		int age = age(e), height = d.optInt("Height");
		if (f.optInt("MinAge") > 0 && (age < 0 || age < f.getInt("MinAge"))) return false;
		if (f.optInt("MaxAge") > 0 && (age < 0 || age > f.getInt("MaxAge"))) return false;
		if (f.optInt("MinHeight") > 0 && (height == 0 || height < f.getInt("MinHeight"))) return false;
		if (f.optInt("MaxHeight") > 0 && (height == 0 || height > f.getInt("MaxHeight"))) return false;
		for (String k : new String[] { "EducationLevel", "Profession", "Income", "State" })
			if (!anyOf(f.optJSONArray(k), Set.of(d.optInt(k)))) return false;
		for (String k : ARRAYS) {
			Set<Integer> values = new LinkedHashSet<>();
			JSONArray a = d.optJSONArray(k);
			for (int i = 0; a != null && i < a.length(); i++) values.add(a.getInt(i));
			if (values.isEmpty()) values.add(0);
			if (!anyOf(f.optJSONArray(k), values)) return false;
		}
		return anyOf(f.optJSONArray("DirectoryEntryId"), Set.of(e.id));
	}

	// An absent or empty selection doesn't matter; 0 in it matches the entry's 0 (not specified).
	static boolean anyOf(JSONArray selection, Set<Integer> values) {
		if (selection == null || selection.length() == 0) return true;
		for (int i = 0; i < selection.length(); i++) if (values.contains(selection.getInt(i))) return true;
		return false;
	}

	static List<Entry> searchable(User u) {
		return entries.descendingMap().values().stream().filter(e -> !e.deleted && !isOwner(u, e)).toList();
	}

	static void search(User u, JSONObject filter, JSONObject out) {
		List<Entry> found = searchable(u).stream().filter(e -> matches(e, filter)).toList();
		page(u, found, null, filter, out);
		out.put("c", String.valueOf(found.size()));
	}

	static JSONObject row(User u, Entry e, String status) {
		JSONObject r = new JSONObject().put("a", e.id).put("b", line1(e)).put("c", line2(e)).put("f", e.data.optInt("Gender"));
		String work = e.data.optString("Designation", "") + (e.data.has("Organization") ? (e.data.has("Designation") ? " at " : "") + e.data.getString("Organization") : "");
		if (!work.isEmpty()) r.put("d", work);
		if (e.data.has("FathersName")) r.put("e", "Father: " + e.data.getString("FathersName"));
		r.put("g", e.photoIds.isEmpty() ? 0 : 1);
		if (status != null) r.put("h", status);
		r.put("i", u.viewed.contains(e.id) ? 1 : 0);
		return r;
	}

	static String statusText(String status, boolean sent) {
		return (sent ? "Interest sent: " : "Interest received: ") + (status.equals("pending") ? (sent ? "awaiting response" : "please respond") : PAST.get(status));
	}

	// Rows of one page. "h" tells the viewer's sent interest (sent true), the received one (sent false), or either, sent first (null).
	static void page(User u, List<Entry> list, Boolean sent, JSONObject in, JSONObject out) {
		int skip = Math.max(0, in.optInt("Skip", 0));
		JSONArray rows = new JSONArray();
		for (Entry e : list.subList(Math.min(skip, list.size()), Math.min(skip + PAGE, list.size()))) {
			Interest to = sent == Boolean.FALSE ? null : interest(u.id, e), from = sent == Boolean.TRUE || u.entry == null ? null : interest(e.owner, u.entry);
			rows.put(row(u, e, to != null ? statusText(to.status, true) : from != null ? statusText(from.status, false) : null));
		}
		out.put("a", rows).put("b", skip + PAGE < list.size() ? 1 : 0);
	}

	static List<Entry> sentTo(User u) {
		List<Entry> list = new ArrayList<>();
		for (Interest i : interests) if (i.from.equals(u.id) && live(entries.get(i.to))) list.add(0, entries.get(i.to));
		return list;
	}

	static List<Entry> receivedFrom(User u) {
		List<Entry> list = new ArrayList<>();
		for (Interest i : interests) {
			Entry from = users.get(i.from).entry;
			if (u.entry != null && i.to == u.entry.id && from != null) list.add(0, from);
		}
		return list;
	}

	// ---- interest

	static void showInterest(User u, int entryId, JSONObject out) throws Fail {
		Entry e = visible(u, entryId);
		if (isOwner(u, e)) throw new Fail("This is your own biodata.");
		if (interest(u.id, e) != null) throw new Fail("You have already shown interest in this biodata.");
		if (u.entry == null) throw new Fail("Please register your biodata before showing interest.");
		Interest i = new Interest();
		i.from = u.id;
		i.to = e.id;
		interests.add(i);
		out.put("Message", "Your interest in " + line1(e) + " is sent.");
		if (isSmsContact(e)) {
			String content = fill(texts.getString("InterestSms"), Map.of("From", line1(u.entry), "FromId", String.valueOf(u.entry.id), "To", line1(e), "Id", String.valueOf(e.id)));
			out.put("Smss", new JSONArray().put(new JSONObject().put("To", firstPhone(e)).put("Content", content)));
		}
	}

	static String updateInterestResponse(User u, int entryId, String status) throws Fail {
		if (!PAST.containsKey(status)) throw new Fail("Bad request: unknown status " + status + ".");
		Entry e = visible(u, entryId);
		Interest i = u.entry == null ? null : interest(e.owner, u.entry);
		if (i == null) throw new Fail("They have not shown interest in your biodata.");
		i.status = status;
		return "You have " + PAST.get(status) + " the interest of " + line1(e) + ".";
	}

	// ---- contacts and connections

	static String lastTen(String phone) {
		String digits = phone == null ? "" : phone.replaceAll("\\D", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	static void syncContacts(User u, JSONObject in) throws Fail {
		JSONArray contacts = in.optJSONArray("Contacts");
		if (contacts == null) throw new Fail("Bad request: Contacts is missing.");
		Map<String, Set<String>> names = new HashMap<>();
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject c = contacts.getJSONObject(i);
			String number = lastTen(c.optString("PhoneNumber"));
			String name = c.optString("Name", "").trim();
			if (number.length() >= 6) names.computeIfAbsent(number, k -> new LinkedHashSet<>()).add(name.isEmpty() ? number : name);
		}
		List<Connection> result = new ArrayList<>();
		for (Entry e : searchable(u)) {
			Set<String> numbers = new LinkedHashSet<>();
			for (int i = 1; i <= 4; i++) if (e.data.has("PhoneNumber" + i)) numbers.add(lastTen(e.data.getString("PhoneNumber" + i)));
			if (e.owner != null && users.get(e.owner).phone != null) numbers.add(lastTen(users.get(e.owner).phone));
			Set<String> via = new LinkedHashSet<>();
			for (String n : numbers) via.addAll(names.getOrDefault(n, Set.of()));
			if (via.isEmpty()) continue;
			Connection c = u.connections.stream().filter(x -> x.entryId == e.id).findFirst().orElse(new Connection());
			if (c.id == null) c.id = String.valueOf(nextConnection++);
			c.entryId = e.id;
			c.via = new ArrayList<>(via);
			result.add(c);
		}
		u.connections = result;
		System.out.println("Contacts of user " + u.id + ": " + contacts.length() + " contacts, " + (in.optJSONArray("Accounts") == null ? 0 : in.getJSONArray("Accounts").length()) + " accounts, " + result.size() + " connections");
	}

	static List<Connection> liveConnections(User u) {
		return u.connections.stream().filter(c -> live(entries.get(c.entryId))).toList();
	}

	static void connectionList(User u, JSONObject in, JSONObject out) {
		List<Connection> list = liveConnections(u);
		int skip = Math.max(0, in.optInt("Skip", 0));
		JSONArray rows = new JSONArray();
		for (Connection c : list.subList(Math.min(skip, list.size()), Math.min(skip + PAGE, list.size()))) {
			Entry e = entries.get(c.entryId);
			rows.put(new JSONObject().put("a", c.id).put("b", line1(e)).put("c", line2(e)).put("d", e.data.optInt("Gender")));
		}
		out.put("Title", "Biodatas in my network (" + list.size() + ")").put("a", rows).put("b", skip + PAGE < list.size() ? 1 : 0);
	}

	static void connectionDetail(User u, String connectionId, JSONObject out) throws Fail {
		Connection c = u.connections.stream().filter(x -> x.id.equals(connectionId)).findFirst().orElse(null);
		if (c == null || !live(entries.get(c.entryId))) throw new Fail("This biodata is no longer in your network.");
		entryAnswer(u, entries.get(c.entryId), c.via, false, out);
	}

	// ---- events, products, suggestions

	static void eventList(User u, JSONObject out) {
		JSONArray selected = u.myInfo == null ? new JSONArray() : u.myInfo.getJSONArray("EventsSelected");
		JSONArray rows = new JSONArray();
		for (Object o : seed.getJSONArray("Events")) {
			JSONObject ev = (JSONObject) o;
			boolean mine = selected.toList().contains(ev.getInt("Id"));
			long registered = users.values().stream().filter(x -> x.myInfo != null && x.myInfo.getJSONArray("EventsSelected").toList().contains(ev.getInt("Id"))).count();
			rows.put(new JSONObject().put("a", String.valueOf(ev.getInt("Id"))).put("b", ev.getString("Name"))
					.put("c", ev.getString("Date") + ", " + ev.getString("Place") + " - " + registered + " registered" + (mine ? ", including you" : ""))
					.put("f", eventPics.containsKey(String.valueOf(ev.getInt("Id"))) ? 1 : 0));
		}
		out.put("TextTitle", texts.getString("EventListTitle")).put("a", rows);
	}

	static JSONObject product(String sku) {
		for (Object o : seed.getJSONArray("Products")) if (((JSONObject) o).getString("Sku").equals(sku)) return (JSONObject) o;
		return null;
	}

	static void productList(User u, JSONObject out) {
		long until = unlockedUntil(u);
		boolean active = until > System.currentTimeMillis();
		JSONArray rows = new JSONArray();
		for (Object o : seed.getJSONArray("Products")) {
			JSONObject p = (JSONObject) o;
			rows.put(new JSONObject().put("a", p.getString("Sku")).put("b", p.getString("Line1"))
					.put("c", p.getString("Line2") + (active && p.getBoolean("Available") ? " (unlocked till " + LocalDate.ofEpochDay(until / DAY) + " now)" : ""))
					.put("d", p.getString("Description")).put("e", p.getBoolean("Available") ? 1 : 0));
		}
		out.put("PhoneNumber", u.phone == null ? "" : u.phone).put("TextPurchase", texts.getString("Purchase")).put("a", rows);
	}

	static String productPurchased(User u, String originalJson, String signature) throws Fail {
		JSONObject purchase = new JSONObject(originalJson);
		String sku = purchase.optString("productId", ""), payload = purchase.optString("developerPayload", "");
		String order = purchase.optString("orderId", purchase.optString("purchaseToken", ""));
		JSONObject p = product(sku);
		if (p == null) throw new Fail("Unknown product " + sku + ".");
		if (!payload.equals(u.phone == null ? "" : u.phone)) throw new Fail("This purchase was not made from this phone number.");
		for (User other : users.values())
			for (JSONObject old : other.purchases)
				if (!order.isEmpty() && old.getString("Order").equals(order)) {
					if (other != u) throw new Fail("This purchase belongs to another user.");
					return "This purchase is already recorded.";
				}
		long from = Math.max(System.currentTimeMillis(), unlockedUntil(u));
		long until = from + p.getLong("Days") * DAY;
		u.purchases.add(new JSONObject().put("Sku", sku).put("Order", order).put("Signature", signature).put("Until", until));
		return "Thank you! " + p.getString("Line1") + " is active: contact details are unlocked till " + LocalDate.ofEpochDay(until / DAY) + ".";
	}

	static String suggestions(User u) {
		Map<String, String> values = new HashMap<>();
		if (u.entry != null) for (String k : STRINGS) if (u.entry.data.has(k)) values.put(k, u.entry.data.getString(k));
		if (u.myInfo != null && u.myInfo.getInt("Candidate") == 1) values.putIfAbsent("FirstName", u.myInfo.getString("FullName").split(" ")[0]);
		List<String> lines = new ArrayList<>();
		Pattern key = Pattern.compile("\\{(\\w+)\\}");
		for (Object o : seed.getJSONArray("AboutMeSuggestions")) {
			// A suggestion is offered only when everything it names is known of the user.
			if (key.matcher((String) o).results().allMatch(m -> values.containsKey(m.group(1)))) lines.add(fill((String) o, values));
		}
		return String.join("\n\n", lines);
	}

	// ---- counts and images

	static JSONObject counts(User u) {
		return new JSONObject().put("All", searchable(u).size()).put("Connection", liveConnections(u).size())
				.put("InterestSent", sentTo(u).size()).put("InterestReceived", receivedFrom(u).size());
	}

	static BufferedImage scaled(BufferedImage src, int maxSide) {
		double f = Math.min(1.0, (double) maxSide / Math.max(src.getWidth(), src.getHeight()));
		int w = Math.max(1, (int) Math.round(src.getWidth() * f)), h = Math.max(1, (int) Math.round(src.getHeight() * f));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	static byte[] jpeg(BufferedImage img) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", bytes);
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String b64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
