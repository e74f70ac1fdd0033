package examserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the exam service (test code): files.
 * <ul>
 * <li>/download/FILE: the new app package that data/update.json describes (FileName,
 * VersionCode, VersionName, Description), a zip (apk) built in memory.</li>
 * <li>/img/...png|jpg|jpeg|gif: a placeholder PNG generated for the path (optional w, h query;
 * the colour comes from the path), for the images the data names.</li>
 * </ul>
 */
public class UpdateEndpoints implements Endpoints {
	private final Store store;

	public UpdateEndpoints(Store store) {
		this.store = store;
	}

	@Override
	public void routes(ExamServer server) {
		server.under("/download/", this::download);
		server.under("/img/", this::image);
	}

	private Reply download(Request req) throws IOException {
		JSONObject update = store.data("update");
		String file = req.path.substring("/download/".length());
		if (!file.equals(update.optString("FileName")))
			return Reply.notFound(req.path);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(entry("META-INF/MANIFEST.MF"));
		zip.write(("Manifest-Version: 1.0\r\nVersion-Code: " + update.optInt("VersionCode")
				+ "\r\nVersion-Name: " + update.optString("VersionName") + "\r\n").getBytes("UTF-8"));
		zip.closeEntry();
		zip.putNextEntry(entry("assets/release_notes.txt"));
		zip.write(update.optString("Description").getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return Reply.bytes("application/vnd.android.package-archive", bytes.toByteArray());
	}

	/** An entry with a fixed time, so that every download of the package has the same bytes. */
	private static ZipEntry entry(String name) {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(1700000000000L);
		return entry;
	}

	private Reply image(Request req) throws IOException {
		if (!req.path.toLowerCase().matches(".*\\.(png|jpe?g|gif)$"))
			return Reply.notFound(req.path);
		int w = Math.min(Math.max(req.intParam("w", 96), 1), 1024);
		int h = Math.min(Math.max(req.intParam("h", 96), 1), 1024);
		int hash = req.path.hashCode();
		// light colours: each channel 128..255
		int r = 128 + (hash & 0x7f), g = 128 + ((hash >> 8) & 0x7f), b = 128 + ((hash >> 16) & 0x7f);
		return Reply.bytes("image/png", png(w, h, r, g, b));
	}

	/** A W x H PNG of one RGB colour. */
	static byte[] png(int w, int h, int r, int g, int b) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) r;
			row[2 + 3 * x] = (byte) g;
			row[3 + 3 * x] = (byte) b;
		}
		for (int y = 0; y < h; y++)
			z.write(row);
		z.close();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] { 8, 2, 0, 0, 0 }); // 8-bit RGB, deflate, no filter method, no interlace
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
