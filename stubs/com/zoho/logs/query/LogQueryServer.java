/*
 * Stand-in for the log-query service (outside code, not served by any registry): an HTTPS server on
 * this machine, at the host:port the setting log.query.domain names, with the certificate of the
 * default SSL context (the javax.net.ssl key store settings). It keeps projects, log types,
 * associations and uploaded records in memory and searches them (deleting a project drops its
 * associations and records); every request must carry the signature of the inter-service sign-in
 * stand-in. Its self-signed key store lies beside it: logquery-server.p12, password changeit.
 */
package com.zoho.logs.query;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zoho.commons.logquery.internal.LQConstants.Endpoint;
import com.zoho.commons.logquery.internal.LQConstants.SuccessCode;
import com.zoho.commons.logquery.internal.sender.HttpCaller;
import com.zoho.commons.util.ZCLProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LogQueryServer
{
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
	private static final AtomicLong IDS = new AtomicLong();
	private static HttpsServer server;

	/** App id by project name. */
	private static final Map<String, String> PROJECTS = new HashMap<>();
	/** By name: LOGTYPE_NAME, LOGTYPE_TYPE_READABLE, IS_ACTIVE, fields. */
	private static final Map<String, JSONObject> LOG_TYPES = new HashMap<>();
	/** By app id and log type: description, storage and searchable days. */
	private static final Map<String, JSONObject> ASSOCIATIONS = new HashMap<>();
	/** In upload order: appid, logtype, time, record. */
	private static final List<JSONObject> RECORDS = new ArrayList<>();

	private LogQueryServer()
	{
	}

	/** Starts the server once per JVM. */
	public static synchronized void start() throws IOException, GeneralSecurityException
	{
		if (server == null)
		{
			String[] hostPort = ZCLProperties.getString("log.query.domain").split(":");
			server = HttpsServer.create(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			server.createContext("/", LogQueryServer::handle);
			server.start();
		}
	}

	/** The project's app id, or null. */
	public static synchronized String appId(String projectName)
	{
		return PROJECTS.get(projectName);
	}

	/** The association of the app id and log type, or null. */
	public static synchronized JSONObject association(String appId, String logType)
	{
		return ASSOCIATIONS.get(appId + "/" + logType);
	}

	/** The records uploaded for the app id and log type, in upload order. */
	public static synchronized List<JSONObject> records(String appId, String logType)
	{
		List<JSONObject> records = new ArrayList<>();
		for (JSONObject stored : RECORDS)
		{
			if (stored.getString("appid").equals(appId) && stored.getString("logtype").equals(logType))
			{
				records.add(stored.getJSONObject("record"));
			}
		}
		return records;
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		JSONObject answer;
		try
		{
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean form = "application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> params = decode(form ? body : exchange.getRequestURI().getRawQuery());
			if (!HttpCaller.sign(params).equals(params.get(HttpCaller.ISC_SIGNATURE_PARAM)))
			{
				answer = error(401, "Invalid inter-service signature");
			}
			else
			{
				synchronized (LogQueryServer.class)
				{
					answer = answer(exchange.getRequestURI().getPath(), params, body);
				}
			}
		}
		catch (Exception e)
		{
			answer = error(500, e.toString());
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private static Map<String, String> decode(String encoded)
	{
		Map<String, String> params = new HashMap<>();
		if (encoded != null && !encoded.isEmpty())
		{
			for (String pair : encoded.split("&"))
			{
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static JSONObject answer(String path, Map<String, String> params, String body)
	{
		String appId = params.get("appid");
		String logType = params.get("logtype");
		String action = params.getOrDefault("action", "");
		if (path.equals(Endpoint.PROJECT_ACTION.getEndpoint()))
		{
			String name = params.get("project");
			if (action.equals("CREATE_SKIP_IAM"))
			{
				if (PROJECTS.containsKey(name))
				{
					return error(409, "Project already exists : " + name);
				}
				PROJECTS.put(name, "app" + IDS.incrementAndGet());
				return success(SuccessCode.PROJECT_CREATION).put("result", new JSONObject().put("appid", PROJECTS.get(name)));
			}
			if (action.equals("DELETE") && appId != null && PROJECTS.remove(name, appId))
			{
				ASSOCIATIONS.keySet().removeIf(key -> key.startsWith(appId + "/"));
				RECORDS.removeIf(stored -> stored.getString("appid").equals(appId));
				return success(SuccessCode.PROJECT_DELETION);
			}
			return error(404, "No such project : " + name + " " + action);
		}
		if (path.equals(Endpoint.COMMON_LOGTYPE_ACTION.getEndpoint()))
		{
			if (action.equals("ADD_OR_UPDATE"))
			{
				LOG_TYPES.put(logType, new JSONObject().put("LOGTYPE_NAME", logType).put("LOGTYPE_TYPE_READABLE", params.get("logtypeCategory"))
						.put("IS_ACTIVE", true).put("fields", new JSONArray(params.getOrDefault("fields", "[]"))));
				return success(SuccessCode.LOGTYPE_ADD_OR_UPDATE);
			}
			if (action.equals("MOVE_TO_TRASH") && LOG_TYPES.containsKey(logType))
			{
				LOG_TYPES.get(logType).put("IS_ACTIVE", false);
				return success(SuccessCode.LOGTYPE_DELETION);
			}
			return error(404, "No such log type : " + logType + " " + action);
		}
		if (path.equals(Endpoint.GET_ALL_COMMON_LOGTYPES.getEndpoint()))
		{
			return new JSONObject().put("result", new JSONArray(LOG_TYPES.values()));
		}
		if (!PROJECTS.containsValue(appId))
		{
			return error(404, "No such app : " + appId);
		}
		String associationKey = appId + "/" + logType;
		if (path.equals(Endpoint.ASSOCIATION_ACTION.getEndpoint()))
		{
			if (action.equals("ASSOCIATE") && LOG_TYPES.containsKey(logType) && LOG_TYPES.get(logType).getBoolean("IS_ACTIVE"))
			{
				ASSOCIATIONS.put(associationKey, new JSONObject().put("description", params.getOrDefault("description", ""))
						.put("storageDays", Integer.parseInt(params.get("storageDays"))).put("searchableDays", Integer.parseInt(params.get("searchableDays"))));
				return success(SuccessCode.ASSOCIATION);
			}
			if (action.equals("REMOVE") && ASSOCIATIONS.remove(associationKey) != null)
			{
				return success(SuccessCode.ASSOCIATION);
			}
			return error(404, "No such log type or association : " + associationKey + " " + action);
		}
		if (path.equals(Endpoint.UPLOAD.getEndpoint()))
		{
			if (!ASSOCIATIONS.containsKey(associationKey))
			{
				return error(404, "No such association : " + associationKey);
			}
			for (String line : body.split("\n"))
			{
				RECORDS.add(new JSONObject().put("appid", appId).put("logtype", logType).put("time", LocalDateTime.now().toString()).put("record", new JSONObject(line)));
			}
			return success(SuccessCode.UPLOAD);
		}
		if (path.equals(Endpoint.SEARCH.getEndpoint()))
		{
			return success(SuccessCode.SEARCH).put("result", search(params));
		}
		return error(404, "No such endpoint : " + path);
	}

	/**
	 * The app's records in the time range (to the end of its last minute) that match the query, all
	 * ("*") or "field = value" terms joined by "and", in the asked order, within the asked 1-based
	 * range.
	 */
	private static JSONArray search(Map<String, String> params)
	{
		LocalDateTime from = LocalDateTime.parse(params.get("fromDateTime"), DATE_TIME_FORMATTER);
		LocalDateTime to = LocalDateTime.parse(params.get("toDateTime"), DATE_TIME_FORMATTER).plusMinutes(1);
		String query = params.get("query").trim();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject stored : RECORDS)
		{
			LocalDateTime time = LocalDateTime.parse(stored.getString("time"));
			if (stored.getString("appid").equals(params.get("appid")) && !time.isBefore(from) && time.isBefore(to)
					&& (query.equals("*") || matches(stored.getJSONObject("record"), query)))
			{
				found.add(stored.getJSONObject("record"));
			}
		}
		if (params.get("order").equals("desc"))
		{
			Collections.reverse(found);
		}
		String[] range = params.get("range").split("-");
		int first = Integer.parseInt(range[0]) - 1;
		int last = Math.min(Integer.parseInt(range[1]), found.size());
		return new JSONArray(first < last ? found.subList(first, last) : List.of());
	}

	private static boolean matches(JSONObject record, String query)
	{
		for (String term : query.split("(?i)\\s+and\\s+"))
		{
			String[] fieldValue = term.split("=", 2);
			String field = fieldValue[0].trim();
			String value = fieldValue[1].trim().replaceAll("^\"|\"$", "");
			if (!record.has(field) || !String.valueOf(record.get(field)).equals(value))
			{
				return false;
			}
		}
		return true;
	}

	private static JSONObject success(SuccessCode code)
	{
		return new JSONObject().put("ErrorCode", code.getValue()).put("Message", "Success");
	}

	private static JSONObject error(int code, String message)
	{
		return new JSONObject().put("ErrorCode", code).put("Message", message);
	}
}
