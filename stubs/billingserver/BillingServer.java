/*
 * Stand-in for the billing server that PayCore talks to (a billing service, which is not rebuilt
 * here): a small HTTP server on 127.0.0.1 answering the requests PayCore makes, with the field
 * names of PayCore's Requests and Responses. Its catalogue comes from a JSON file
 * (stubs/billingserver/catalogue.json) or from the caller. It never takes a payment: charges stay
 * Pending until the caller itself marks a transaction paid with markPaid.
 */
package billingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BillingServer {

	/** A begun transaction (or subscription) for one item. */
	private static final class Transaction {
		final String id;
		final String itemId;
		final String captcha;
		boolean paid;
		String ppuId;
		boolean unsubscribed;

		Transaction(String id, String itemId, String captcha) {
			this.id = id;
			this.itemId = itemId;
			this.captcha = captcha;
		}
	}

	private final JsonObject catalogue;
	private final HttpServer server;
	private final String base;
	private final Map<String, JsonObject> customers = new HashMap<String, JsonObject>();
	private final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
	private final List<String> moMessages = new ArrayList<String>();
	private final Random random = new Random();
	private String lastTransactionId;

	/** Serves the catalogue on the host and port of baseUrl, under its path. */
	public BillingServer(String baseUrl, JsonObject catalogue) throws IOException {
		URI uri = URI.create(baseUrl);
		this.catalogue = catalogue;
		this.base = baseUrl;
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), this::handle);
	}

	public static JsonObject readCatalogue(String path) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}

	public BillingServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The caller's own word that a transaction was paid; nothing else pays one. */
	public synchronized void markPaid(String transactionId) {
		transactions.get(transactionId).paid = true;
	}

	public synchronized String lastTransactionId() {
		return lastTransactionId;
	}

	/** The MO messages asked for by Unsubscribe, as "shortCode:text". */
	public synchronized List<String> moMessages() {
		return new ArrayList<String>(moMessages);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.endsWith("captcha.ashx")) {
				String txid = exchange.getRequestURI().getQuery().replaceFirst("^txid=", "");
				Transaction transaction = transaction(txid);
				send(exchange, "application/octet-stream", image(transaction == null ? "?" : transaction.captcha, Color.WHITE));
			} else if (path.contains("/icons/")) {
				String label = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
				send(exchange, "application/octet-stream", image(label, new Color(0x1565C0)));
			} else if (path.endsWith("/offer") || path.endsWith("/terms")) {
				send(exchange, "text/html", "<html><body>Offer and terms of the sample catalogue</body></html>"
						.getBytes(StandardCharsets.UTF_8));
			} else {
				JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8)).getAsJsonObject();
				String operation = path.substring(path.lastIndexOf('/') + 1);
				send(exchange, "application/json", answer(operation, request).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(exchange, "application/json", result("Fail", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JsonObject answer(String operation, JsonObject request) {
		if (operation.equals("GetToken")) {
			return getToken(request);
		}
		JsonObject customer = customers.get(string(request, "token"));
		if (customer == null) {
			return result("Fail", "Invalid token");
		}
		switch (operation) {
		case "GetCategories": {
			JsonArray names = new JsonArray();
			for (JsonElement category : catalogue.getAsJsonArray("categories")) {
				names.add(category.getAsJsonObject().get("name"));
			}
			JsonObject reply = result("Success", null);
			reply.add("CategoriesList", names);
			return reply;
		}
		case "GetItems": {
			JsonArray list = new JsonArray();
			List<String> wanted = strings(request.get("itemsCategories"));
			for (JsonElement element : catalogue.getAsJsonArray("categories")) {
				JsonObject category = element.getAsJsonObject();
				if (wanted.contains(category.get("name").getAsString())) {
					JsonObject entry = new JsonObject();
					entry.add("Key", category.get("name"));
					entry.add("Value", category.getAsJsonArray("items"));
					list.add(entry);
				}
			}
			JsonObject reply = result("Success", null);
			reply.add("ItemList", list);
			return reply;
		}
		case "GetItemsStatus": {
			JsonArray items = new JsonArray();
			for (String itemId : strings(request.get("itemsIds"))) {
				JsonObject item = new JsonObject();
				item.addProperty("ItemID", itemId);
				item.addProperty("Status", paidTransactions(itemId).isEmpty() ? "NotPurchased" : "Purchased");
				items.add(item);
			}
			JsonObject reply = result("Success", null);
			reply.add("Items", items);
			return reply;
		}
		case "GetCountryCarrierCodes": {
			JsonObject reply = result("Success", null);
			String mccMnc = string(customer, "NetworkOperator");
			reply.addProperty("MCCMNC", mccMnc);
			reply.addProperty("Carrier", string(customer, "CarrierName"));
			JsonObject countries = catalogue.getAsJsonObject("countryByMcc");
			if (mccMnc != null && mccMnc.length() >= 3 && countries.has(mccMnc.substring(0, 3))) {
				reply.add("Country", countries.get(mccMnc.substring(0, 3)));
			}
			return reply;
		}
		case "BeginTransaction":
		case "BeginSubscription":
			return begin(string(request, "itemID"));
		case "Charge":
		case "CompleteSubscription":
			return charge(request);
		case "GetSubscriptionStatus": {
			JsonObject reply = result("Success", null);
			boolean paid = false;
			boolean churned = false;
			for (Transaction transaction : transactions.values()) {
				if (transaction.paid && transaction.itemId.equals(string(request, "subscriptionID"))) {
					paid |= !transaction.unsubscribed;
					churned |= transaction.unsubscribed;
				}
			}
			reply.addProperty("IsValid", paid);
			reply.addProperty("Churned", churned && !paid);
			return reply;
		}
		case "Unsubscribe": {
			String subscriptionId = string(request, "subscriptionID");
			for (Transaction transaction : transactions.values()) {
				if (transaction.itemId.equals(subscriptionId)) {
					transaction.unsubscribed = true;
				}
			}
			JsonObject mo = new JsonObject();
			mo.addProperty("ShortCode", catalogue.get("unsubscribeShortCode").getAsString());
			mo.addProperty("Token", "STOP " + subscriptionId);
			moMessages.add(catalogue.get("unsubscribeShortCode").getAsString() + ":STOP " + subscriptionId);
			JsonObject reply = result("Success", null);
			reply.add("MO_Message", mo);
			return reply;
		}
		default:
			return result("Fail", "Unknown operation " + operation);
		}
	}

	private JsonObject getToken(JsonObject request) {
		JsonObject auth = request.getAsJsonObject("auth");
		if (auth == null || !catalogue.get("serviceProviderId").getAsString().equals(string(auth, "ServiceProviderId"))
				|| !catalogue.get("password").getAsString().equals(string(auth, "Password"))) {
			return result("Fail", "Invalid service provider credentials");
		}
		String token = UUID.randomUUID().toString();
		customers.put(token, request.has("customer") && request.get("customer").isJsonObject()
				? request.getAsJsonObject("customer") : new JsonObject());
		JsonObject reply = result("Success", null);
		reply.addProperty("Token", token);
		return reply;
	}

	private JsonObject begin(String itemId) {
		JsonObject item = item(itemId);
		if (item == null) {
			return result("Fail", "Unknown item " + itemId);
		}
		List<Transaction> existing = paidTransactions(itemId);
		JsonObject reply;
		String id;
		if (existing.isEmpty()) {
			reply = result("Success", null);
			id = "tx-" + UUID.randomUUID();
			String captcha = Integer.toString(1000 + random.nextInt(9000));
			transactions.put(id, new Transaction(id, itemId, captcha));
		} else {
			// An item already bought answers with its paid transaction, so charging it again succeeds.
			reply = result("ItemAlreadyBought", "The item was already bought");
			id = existing.get(0).id;
		}
		lastTransactionId = id;
		reply.addProperty("TransactionID", id);
		reply.addProperty("SubscriptionID", itemId);
		reply.add("ItemName", item.get("ItemName"));
		reply.addProperty("Price", item.get("Price").getAsString());
		reply.add("Currency", item.get("Currency"));
		for (Map.Entry<String, JsonElement> entry : catalogue.getAsJsonObject("window").entrySet()) {
			reply.add(entry.getKey(), entry.getValue());
		}
		reply.add("TimeoutBehavior", catalogue.get("timeoutBehavior"));
		reply.add("PaymentMethods", JsonParser.parseString(catalogue.get("paymentMethods").toString().replace("{base}", base)));
		JsonArray ppus = new JsonArray();
		existing.forEach(transaction -> ppus.add(transaction.ppuId));
		reply.add("ExistingPPUs", ppus);
		return reply;
	}

	private JsonObject charge(JsonObject request) {
		Transaction transaction = transaction(string(request, "transactionID"));
		if (transaction == null) {
			return result("Fail", "Unknown transaction");
		}
		JsonObject parameters = request.getAsJsonObject("billingParameters");
		if (parameters != null && "API".equals(string(parameters, "BillingMethod"))
				&& !transaction.captcha.equals(string(parameters, "BillingData"))) {
			return result("Fail", "Wrong captcha text");
		}
		if (parameters != null && "FAIL".equals(string(parameters, "BillingResult"))) {
			return result("Fail", "The billing method failed");
		}
		if (!transaction.paid) {
			return result("Pending", "The payment has not been received");
		}
		if (transaction.ppuId == null) {
			transaction.ppuId = "ppu-" + transaction.id;
		}
		JsonObject reply = result("Success", null);
		reply.addProperty("PPUID", transaction.ppuId);
		reply.addProperty("SubscriptionID", transaction.itemId);
		return reply;
	}

	private Transaction transaction(String id) {
		return id == null ? null : transactions.get(id);
	}

	private List<Transaction> paidTransactions(String itemId) {
		List<Transaction> paid = new ArrayList<Transaction>();
		for (Transaction transaction : transactions.values()) {
			if (transaction.itemId.equals(itemId) && transaction.ppuId != null) {
				paid.add(transaction);
			}
		}
		return paid;
	}

	private JsonObject item(String itemId) {
		for (JsonElement category : catalogue.getAsJsonArray("categories")) {
			for (JsonElement item : category.getAsJsonObject().getAsJsonArray("items")) {
				if (item.getAsJsonObject().get("ItemID").getAsString().equals(itemId)) {
					return item.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject result(String result, String description) {
		JsonObject info = new JsonObject();
		info.addProperty("Result", result);
		info.addProperty("Desc", description);
		info.addProperty("ErrorCode", result.equals("Success") || result.equals("Pending") ? 0 : 1);
		JsonObject reply = new JsonObject();
		reply.add("ResultInfo", info);
		return reply;
	}

	private static String string(JsonObject object, String name) {
		JsonElement element = object.get(name);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static List<String> strings(JsonElement array) {
		List<String> values = new ArrayList<String>();
		if (array != null && array.isJsonArray()) {
			for (JsonElement element : array.getAsJsonArray()) {
				values.add(element.getAsString());
			}
		}
		return values;
	}

	/** A picture of the text: the captcha, or a method's icon. */
	private static byte[] image(String text, Color background) throws IOException {
		BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(background);
		graphics.fillRect(0, 0, 120, 40);
		graphics.setColor(background.equals(Color.WHITE) ? Color.BLACK : Color.WHITE);
		graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
		graphics.drawString(text, 10, 28);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
