// Stand-in for Evernote's NoteStore service, which can't be had here.
// Thrift binary protocol over HTTP POST on loopback (as the SDK's THttpClient sends it), written with the
// SDK's own protocol and type classes. Serves listNotebooks, findNotes (by notebook, ordered by creation),
// getNote (with content and resources) and getNotebook for one auth token; another token gets
// EDAMUserException(INVALID_AUTH), an unknown guid EDAMNotFoundException.
// Data folder: one folder per notebook (folder name = notebook guid and name), in it one <guid>.note file per
// note and an optional <guid>/ folder of the note's resource files. A .note file is "key: value" header lines,
// a blank line, then the content (ENML):
//   title: Seoul trip
//   created: 2024-03-01T09:00:00Z            (ISO instants; updated likewise)
//   location photo.png: 37.5665,126.9780     (a resource's latitude,longitude)
//   inactive: old.txt                        (a resource that is no longer active)
// Run: java -cp <classpath> evernote.NoteStoreStandIn <data folder> <port> <token>
// and set the agent's registry EVERNOTEURL to http://127.0.0.1:<port>/shard/s1/notestore
package evernote;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import webapi.WebApiStandIn;

public class NoteStoreStandIn {
	private final File folder;
	private final String token;

	public NoteStoreStandIn(File folder, String token) {
		this.folder = folder;
		this.token = token;
	}

	public static void main(String[] args) throws IOException {
		int port = new NoteStoreStandIn(new File(args[0]), args[2]).start(Integer.parseInt(args[1]));
		System.out.println("NoteStore at http://127.0.0.1:" + port + "/shard/s1/notestore");
	}

	/** @return the port; the NoteStore URL is http://127.0.0.1:port/shard/s1/notestore */
	public int start(int port) throws IOException {
		return WebApiStandIn.serve(port, this::handle).getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		TProtocol in = new TBinaryProtocol(transport(exchange.getRequestBody(), null));
		TProtocol out = new TBinaryProtocol(transport(null, body));
		try {
			reply(in, out, body);
		} catch (TException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
		exchange.sendResponseHeaders(200, body.size());
		try (OutputStream os = exchange.getResponseBody()) {
			body.writeTo(os);
		}
	}

	private void reply(TProtocol in, TProtocol out, ByteArrayOutputStream body) throws TException, IOException {
		try {
			TMessage message = in.readMessageBegin();
			Map<Short, Object> args = readArgs(in);
			in.readMessageEnd();
			out.writeMessageBegin(new TMessage(message.name, TMessageType.REPLY, message.seqid));
			out.writeStructBegin(new TStruct(message.name + "_result"));
			try {
				if (!token.equals(args.get((short) 1))) {
					EDAMUserException e = new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
					e.setParameter("authenticationToken");
					throw e;
				}
				writeSuccess(out, call(message.name, args));
			} catch (EDAMUserException e) {
				writeField(out, 1, e);
			} catch (EDAMNotFoundException e) {
				writeField(out, 3, e);
			}
			out.writeFieldStop();
			out.writeStructEnd();
			out.writeMessageEnd();
		} catch (TApplicationException e) {
			body.reset();
			out.writeMessageBegin(new TMessage("", TMessageType.EXCEPTION, 0));
			e.write(out);
			out.writeMessageEnd();
		}
	}

	private Object call(String method, Map<Short, Object> args) throws TException, EDAMNotFoundException, IOException {
		switch (method) {
		case "listNotebooks":
			List<Notebook> notebooks = new ArrayList<>();
			for (File dir : sorted(folder.listFiles(File::isDirectory))) {
				notebooks.add(notebook(dir));
			}
			return notebooks;
		case "getNotebook":
			File dir = new File(folder, (String) args.get((short) 2));
			if (!dir.isDirectory()) {
				throw notFound("Notebook.guid", (String) args.get((short) 2));
			}
			return notebook(dir);
		case "findNotes":
			NoteFilter filter = (NoteFilter) args.get((short) 2);
			List<Note> notes = new ArrayList<>();
			for (File file : sorted(new File(folder, filter.getNotebookGuid()).listFiles((d, n) -> n.endsWith(".note")))) {
				notes.add(note(file, false, false));
			}
			Comparator<Note> byCreated = Comparator.comparingLong(Note::getCreated);
			notes.sort(filter.isAscending() ? byCreated : byCreated.reversed());
			int offset = Math.min((Integer) args.get((short) 3), notes.size());
			int end = Math.min(offset + (Integer) args.get((short) 4), notes.size());
			return new NoteList(offset, notes.size(), new ArrayList<>(notes.subList(offset, end)));
		case "getNote":
			String guid = (String) args.get((short) 2);
			for (File notebook : sorted(folder.listFiles(File::isDirectory))) {
				File file = new File(notebook, guid + ".note");
				if (file.isFile()) {
					return note(file, Boolean.TRUE.equals(args.get((short) 3)), Boolean.TRUE.equals(args.get((short) 4)));
				}
			}
			throw notFound("Note.guid", guid);
		default:
			throw new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + method + "'");
		}
	}

	private Notebook notebook(File dir) {
		Notebook notebook = new Notebook();
		notebook.setGuid(dir.getName());
		notebook.setName(dir.getName());
		return notebook;
	}

	private Note note(File file, boolean withContent, boolean withData) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
		int split = text.indexOf("\n\n");
		Map<String, String> header = new HashMap<>();
		for (String line : text.substring(0, split < 0 ? text.length() : split).split("\n")) {
			String[] pair = line.split(":\\s*", 2);
			header.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
		}
		Note note = new Note();
		note.setGuid(file.getName().replaceFirst("\\.note$", ""));
		note.setNotebookGuid(file.getParentFile().getName());
		note.setTitle(header.get("title"));
		note.setCreated(Instant.parse(header.get("created")).toEpochMilli());
		note.setUpdated(Instant.parse(header.getOrDefault("updated", header.get("created"))).toEpochMilli());
		note.setActive(true);
		if (withContent) {
			note.setContent(split < 0 ? "" : text.substring(split + 2));
		}
		File[] files = new File(file.getParentFile(), note.getGuid()).listFiles(File::isFile);
		if (files != null) {
			List<String> inactive = Arrays.asList(header.getOrDefault("inactive", "").split("\\s*,\\s*"));
			for (File f : sorted(files)) {
				note.addToResources(resource(note.getGuid(), f, header.get("location " + f.getName()),
						!inactive.contains(f.getName()), withData));
			}
		}
		return note;
	}

	private Resource resource(String noteGuid, File file, String location, boolean active, boolean withData) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		Resource resource = new Resource();
		resource.setGuid(UUID.nameUUIDFromBytes((noteGuid + "/" + file.getName()).getBytes(StandardCharsets.UTF_8)).toString());
		resource.setNoteGuid(noteGuid);
		resource.setActive(active);
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		resource.setMime(mime == null ? "application/octet-stream" : mime);
		if (resource.getMime().startsWith("image/")) {
			BufferedImage image = ImageIO.read(file);
			resource.setWidth((short) image.getWidth());
			resource.setHeight((short) image.getHeight());
		}
		Data data = new Data();
		data.setSize(bytes.length);
		try {
			data.setBodyHash(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (withData) {
			data.setBody(bytes);
		}
		resource.setData(data);
		ResourceAttributes attributes = new ResourceAttributes();
		attributes.setFileName(file.getName());
		if (location != null) {
			String[] latlon = location.split("\\s*,\\s*");
			attributes.setLatitude(Double.parseDouble(latlon[0]));
			attributes.setLongitude(Double.parseDouble(latlon[1]));
		}
		resource.setAttributes(attributes);
		return resource;
	}

	private static File[] sorted(File[] files) {
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	private static EDAMNotFoundException notFound(String identifier, String key) {
		EDAMNotFoundException e = new EDAMNotFoundException();
		e.setIdentifier(identifier);
		e.setKey(key);
		return e;
	}

	/** the call's arguments by field id: strings, bools, i32s and the NoteFilter struct */
	private static Map<Short, Object> readArgs(TProtocol in) throws TException {
		Map<Short, Object> args = new HashMap<>();
		in.readStructBegin();
		for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
			switch (field.type) {
			case TType.STRING:
				args.put(field.id, in.readString());
				break;
			case TType.BOOL:
				args.put(field.id, in.readBool());
				break;
			case TType.I32:
				args.put(field.id, in.readI32());
				break;
			case TType.STRUCT:
				NoteFilter filter = new NoteFilter();
				filter.read(in);
				args.put(field.id, filter);
				break;
			default:
				TProtocolUtil.skip(in, field.type);
			}
			in.readFieldEnd();
		}
		in.readStructEnd();
		return args;
	}

	@SuppressWarnings("unchecked")
	private static void writeSuccess(TProtocol out, Object success) throws TException {
		if (!(success instanceof List)) {
			writeField(out, 0, (TBase<?>) success);
			return;
		}
		List<TBase<?>> list = (List<TBase<?>>) success;
		out.writeFieldBegin(new TField("success", TType.LIST, (short) 0));
		out.writeListBegin(new TList(TType.STRUCT, list.size()));
		for (TBase<?> item : list) {
			item.write(out);
		}
		out.writeListEnd();
		out.writeFieldEnd();
	}

	private static void writeField(TProtocol out, int id, TBase<?> value) throws TException {
		out.writeFieldBegin(new TField("", TType.STRUCT, (short) id));
		value.write(out);
		out.writeFieldEnd();
	}

	/** a Thrift transport over the HTTP request body or the response buffer */
	private static TTransport transport(InputStream input, OutputStream output) {
		return new TTransport() {
			@Override
			public boolean isOpen() {
				return true;
			}

			@Override
			public void open() {
			}

			@Override
			public void close() {
			}

			@Override
			public int read(byte[] buf, int off, int len) throws TTransportException {
				try {
					int n = input.read(buf, off, len);
					if (n < 0) {
						throw new TTransportException(TTransportException.END_OF_FILE);
					}
					return n;
				} catch (IOException e) {
					throw new TTransportException(e);
				}
			}

			@Override
			public void write(byte[] buf, int off, int len) {
				((ByteArrayOutputStream) output).write(buf, off, len);
			}
		};
	}
}
