/*
 * Stand-in for the two media players that the app controls, which are host programs on a PC and
 * can't be had here: MPC's web interface (password == null) and VLC's HTTP interface, each a small
 * server on the JDK's com.sun.net.httpserver over the files of one FOLDER. It is neither player: it
 * decodes no media, so a file's length in seconds is its size in bytes, and time passes only
 * through the commands; but it keeps the state that the commands change, answers it as the
 * players do, and prints each command that it takes. The tests start it in-process.
 *
 * By hand: java stubs/StandInPlayer.java FOLDER MPC_PORT VLC_PORT VLC_PASSWORD
 */
package net.sourceforge.mibevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInPlayer {
	final File root;
	final String password; // null: MPC, which asks for none
	final HttpServer server;
	public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	public File file = null;
	public boolean playing = false, muted = false, fullscreen = false;
	public int time = 0, volume;

	public StandInPlayer(File root, int port, String password) throws IOException {
		this.root = root.getCanonicalFile();
		this.password = password;
		this.volume = password == null ? 100 : 256;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> {
			synchronized( this ) {
				handle(exchange);
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		File root = new File(args[0]);
		new StandInPlayer(root, Integer.parseInt(args[1]), null);
		new StandInPlayer(root, Integer.parseInt(args[2]), args[3]);
		System.out.println("MPC on port " + args[1] + ", VLC on port " + args[2] + ", serving " + root);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void open(File file) {
		this.file = file;
		time = 0;
		playing = true;
	}

	int length() {
		return file == null ? 0 : (int)file.length();
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		if( exchange.getRequestMethod().equals("POST") )
			query = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		Map<String,String> fields = new HashMap<String,String>();
		for( String field : query == null ? new String[0] : query.split("&") ) {
			String [] pair = field.split("=", 2);
			fields.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		String reply = "";
		int code = 200;
		if( password != null && !authorized(exchange.getRequestHeaders().getFirst("Authorization")) ) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"VLC stream\"");
			code = 401;
		}
		else if( path.equals("/browser.html") )
			reply = browse(fields.getOrDefault("path", ""));
		else if( password == null && path.equals("/command.html") && fields.containsKey("wm_command") ) {
			take(URLDecoder.decode(query, "UTF-8"));
			mpcCommand(Integer.parseInt(fields.get("wm_command")), fields.get("percent"));
		}
		else if( password == null && path.equals("/variables.html") )
			reply = mpcVariables();
		else if( password != null && path.equals("/requests/status.xml") ) {
			if( fields.containsKey("command") ) {
				take(URLDecoder.decode(query, "UTF-8"));
				vlcCommand(fields.get("command"), fields.getOrDefault("val", "0"));
			}
			reply = vlcStatus();
		}
		else
			code = 404;
		byte [] bytes = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	boolean authorized(String header) {
		if( header == null || !header.startsWith("Basic ") )
			return false;
		String user_password = new String(Base64.getDecoder().decode(header.substring(6).trim()));
		return user_password.substring(user_password.indexOf(':') + 1).equals(password);
	}

	void take(String command) {
		commands.add(command);
		System.out.println((password == null ? "MPC: " : "VLC: ") + command);
	}

	void mpcCommand(int command, String percent) {
		switch( command ) {
			case -1: seek((int)(Double.parseDouble(percent) * length() / 100)); break;
			case 889: playing = !playing; break;
			case 921: step(-1); break;
			case 922: step(1); break;
			case 899: seek(time - 5); break;
			case 900: seek(time + 5); break;
			case 907: volume = Math.min(100, volume + 5); break;
			case 908: volume = Math.max(0, volume - 5); break;
			case 909: muted = !muted; break;
			case 830: fullscreen = !fullscreen; break;
			// the DVD keys 929-935 move in a disc's menu, which a stand-in has not got: taken only
		}
	}

	void vlcCommand(String command, String val) {
		// a value with a sign is relative, one without is absolute, and "N%" is a share of the length
		boolean relative = val.startsWith("+") || val.startsWith("-");
		if( command.equals("pl_pause") )
			playing = !playing;
		else if( command.equals("pl_previous") )
			step(-1);
		else if( command.equals("pl_next") )
			step(1);
		else if( command.equals("fullscreen") )
			fullscreen = !fullscreen;
		else if( command.equals("seek") && val.endsWith("%") )
			seek((int)(Double.parseDouble(val.substring(0, val.length() - 1)) * length() / 100));
		else if( command.equals("seek") )
			seek((relative ? time : 0) + Integer.parseInt(val));
		else if( command.equals("volume") )
			volume = Math.max(0, Math.min(512, (relative ? volume : 0) + Integer.parseInt(val)));
	}

	void seek(int to) {
		time = Math.max(0, Math.min(length(), to));
	}

	/**
	 * Steps to the next or previous file, in name order, in the current file's folder, and does
	 * nothing past either end. VLC's pl_next and pl_previous move through its playlist instead.
	 */
	void step(int direction) {
		if( file == null )
			return;
		File [] files = file.getParentFile().listFiles(File::isFile);
		Arrays.sort(files);
		int index = Arrays.asList(files).indexOf(file) + direction;
		if( index >= 0 && index < files.length )
			open(files[index]);
	}

	String browse(String path) throws IOException {
		File dir = new File(root, path).getCanonicalFile();
		if( !dir.toPath().startsWith(root.toPath()) || !dir.exists() )
			dir = root;
		if( dir.isFile() ) {
			open(dir);
			dir = dir.getParentFile();
		}
		StringBuilder html = new StringBuilder("<html><body><table>\n");
		link(html, dir.equals(root) ? root : dir.getParentFile(), "..");
		File [] files = dir.listFiles();
		Arrays.sort(files);
		for( File child : files )
			link(html, child, child.getName());
		return html.append("</table></body></html>\n").toString();
	}

	void link(StringBuilder html, File target, String name) throws IOException {
		String relative = root.toURI().relativize(target.toURI()).getPath();
		html.append("<tr><td><a href=\"browser.html?path=" + URLEncoder.encode(relative, "UTF-8") + "\">" + name + "</a></td></tr>\n");
	}

	String name() {
		return file == null ? "" : file.getName();
	}

	static String clock(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	String mpcVariables() {
		int state = file == null ? -1 : playing ? 2 : 1;
		String [][] variables = { {"file", name()}, {"state", "" + state}, {"position", "" + time * 1000}, {"positionstring", clock(time)},
			{"duration", "" + length() * 1000}, {"durationstring", clock(length())}, {"volumelevel", "" + volume}, {"muted", muted ? "1" : "0"} };
		StringBuilder html = new StringBuilder("<html><body>\n");
		for( String [] variable : variables )
			html.append("<p id=\"" + variable[0] + "\">" + variable[1] + "</p>\n");
		return html.append("</body></html>\n").toString();
	}

	/**
	 * Answers only these fields, far fewer than VLC's status.xml carries. position is time over
	 * length, a fraction from 0 to 1, as in VLC.
	 */
	String vlcStatus() {
		String state = file == null ? "stopped" : playing ? "playing" : "paused";
		return "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\n<root>\n<fullscreen>" + fullscreen + "</fullscreen>\n<volume>" + volume
			+ "</volume>\n<length>" + length() + "</length>\n<time>" + time + "</time>\n<state>" + state + "</state>\n<position>" + (length() == 0 ? 0.0 : (double)time / length())
			+ "</position>\n<information><category name=\"meta\"><info name='filename'>" + name() + "</info></category></information>\n</root>\n";
	}
}
