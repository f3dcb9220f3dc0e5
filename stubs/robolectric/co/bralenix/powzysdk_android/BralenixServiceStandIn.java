/*
 * Stand-in for the SDK's service (an ad service that can't be had here): a plain HTTP server on
 * 127.0.0.1 with only the endpoints the SDK calls, under the path that BralenixSDK.SERVER_PATH ends
 * in. It answers from its data folder (stubs/data): units.json lists each unit with the items and
 * prices it serves, bundles/ holds the HTML5 bundles as folders, files/ plain files. start() points
 * BralenixSDK.SERVER_PATH at it.
 */
package co.bralenix.powzysdk_android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BralenixServiceStandIn
{
	private final Path dataFolder;
	private final JSONArray units;
	private final String basePath;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	/** Bodies of the locale posts and of the accepted servedUnit puts, in order of arrival. */
	public final List<String> locales = new CopyOnWriteArrayList<>();
	public final List<String> servedUnits = new CopyOnWriteArrayList<>();
	private HttpServer server;

	public BralenixServiceStandIn(Path dataFolder) throws IOException, JSONException
	{
		this.dataFolder = dataFolder;
		this.units = new JSONArray(new String(Files.readAllBytes(dataFolder.resolve("units.json")), StandardCharsets.UTF_8));
		this.basePath = URI.create(BralenixSDK.SERVER_PATH).getPath();
	}

	public BralenixServiceStandIn() throws IOException, JSONException
	{
		this(Paths.get("stubs", "data"));
	}

	/** Starts on the given port (0: a free one) and points BralenixSDK.SERVER_PATH at itself. */
	public void start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(basePath, this::handle);
		server.start();
		BralenixSDK.SERVER_PATH = baseUrl() + basePath;
	}

	public void stop()
	{
		server.stop(0);
	}

	public String baseUrl()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The address at which a file of the files folder is served. */
	public String fileUrl(String name)
	{
		return BralenixSDK.SERVER_PATH + "/files/" + name;
	}

	public int tokensIssued()
	{
		return tokens.size();
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String[] parts = exchange.getRequestURI().getPath().substring(basePath.length()).split("/");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String method = exchange.getRequestMethod();
			if (parts.length == 2 && parts[1].equals("token"))
			{
				JSONObject keys = new JSONObject(body);
				JSONObject answer = new JSONObject();
				if (keys.optString("DeveloperKey").length() != 0 && keys.optString("ApplicationKey").length() != 0)
				{
					String token = UUID.randomUUID().toString();
					tokens.add(token);
					answer.put("Token", token);
				}
				send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
			}
			else if (parts.length == 3 && parts[1].equals("files"))
				sendFile(exchange, dataFolder.resolve("files").resolve(parts[2]));
			else if (parts.length < 3 || !tokens.contains(parts[1]))
				send(exchange, 401, "Invalid Token".getBytes(StandardCharsets.UTF_8));
			else if (method.equals("POST") && parts[2].equals("locale"))
			{
				locales.add(body);
				send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
			}
			else if (method.equals("PUT") && parts[2].equals("servedUnit"))
			{
				boolean known = findUnit("ID", new JSONObject(body).getInt("UnitID")) != null;
				if (known)
					servedUnits.add(body);
				send(exchange, known ? 200 : 404, new byte[0]);
			}
			else if (parts.length == 4 && parts[2].equals("hasUnitForItemID"))
				send(exchange, 200, new JSONObject().put("hasUnit", findUnit("Items", parts[3]) != null).toString().getBytes(StandardCharsets.UTF_8));
			else if (parts.length == 4 && parts[2].equals("unitForItemID"))
				sendUnit(exchange, findUnit("Items", parts[3]));
			else if (parts.length == 4 && parts[2].equals("unitForItemPrice"))
				sendUnit(exchange, findUnit("Prices", Double.parseDouble(parts[3])));
			else if (parts.length == 4 && parts[2].equals("download") && parts[3].endsWith(".zip"))
				sendZip(exchange, dataFolder.resolve("bundles").resolve(parts[3].substring(0, parts[3].length() - 4)));
			else
				send(exchange, 404, new byte[0]);
		}
		catch (JSONException | RuntimeException e)
		{
			send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The entry of units.json whose list under key holds value ("Items", "Prices"), or whose unit
	 * has that ID ("ID"); null if none.
	 */
	private JSONObject findUnit(String key, Object value) throws JSONException
	{
		for (int i = 0; i < units.length(); i++)
		{
			JSONObject entry = units.getJSONObject(i);
			JSONObject unit = entry.getJSONObject("Unit");
			if (key.equals("ID"))
			{
				if (unit.getJSONObject(unit.keys().next()).getInt("ID") == (Integer) value)
					return entry;
				continue;
			}
			JSONArray values = entry.getJSONArray(key);
			for (int j = 0; j < values.length(); j++)
				if (values.get(j).equals(value) || (value instanceof Double && values.getDouble(j) == (Double) value))
					return entry;
		}
		return null;
	}

	private void sendUnit(HttpExchange exchange, JSONObject entry) throws IOException, JSONException
	{
		String unit = entry == null ? "{}" : entry.getJSONObject("Unit").toString();
		send(exchange, 200, unit.getBytes(StandardCharsets.UTF_8));
	}

	private void sendFile(HttpExchange exchange, Path file) throws IOException
	{
		if (Files.isRegularFile(file))
			send(exchange, 200, Files.readAllBytes(file));
		else
			send(exchange, 404, new byte[0]);
	}

	private void sendZip(HttpExchange exchange, Path folder) throws IOException
	{
		if (!Files.isDirectory(folder))
		{
			send(exchange, 404, new byte[0]);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder))
		{
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
			{
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		send(exchange, 200, bytes.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
