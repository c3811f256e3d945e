package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: the style guide
 * (stubdata/style.json) and media (stubdata/media.json: "images" by id with width, height and a
 * hex colour RRGGBB or AARRGGBB; "files" by id with contentType and "text" or "base64" content).
 */
public final class CoreRoutes implements Routes {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    @Override
    public void register(StubServer s) {
        s.route("GET", "/status/styleConfig", r -> Response.json(200, s.data("style")));
        s.route("GET", "/images/{ObjectId}", r -> image(s, r.param("ObjectId"), null));
        s.route("GET", "/Media/GetImageByIdAndType/{ObjectId}/{NemBornMediaType}",
                r -> image(s, r.param("ObjectId"), null));
        s.route("GET", "/Media/GetImageByIdAndType/{ObjectId}/{NemBornMediaType}/{MaxResolution}",
                r -> image(s, r.param("ObjectId"), r.param("MaxResolution")));
        s.route("GET", "/Media/GetFileByIdAndType/{ObjectId}/{NemBornMediaType}", r -> file(s, r.param("ObjectId")));
    }

    /** A PNG in the image's colour, scaled down to fit maxResolution (pixels, longest side) if given. */
    private static Response image(StubServer s, String id, String maxResolution) throws Exception {
        JsonElement entry = s.data("media").getAsJsonObject().getAsJsonObject("images").get(id);
        if (entry == null) return Response.status(404);
        JsonObject image = entry.getAsJsonObject();
        int width = image.get("width").getAsInt();
        int height = image.get("height").getAsInt();
        if (maxResolution != null && maxResolution.matches("\\d+")) {
            double scale = Math.min(1.0, Integer.parseInt(maxResolution) / (double) Math.max(width, height));
            width = Math.max(1, (int) Math.round(width * scale));
            height = Math.max(1, (int) Math.round(height * scale));
        }
        String hex = image.get("color").getAsString();
        long argb = Long.parseLong(hex, 16) | (hex.length() == 6 ? 0xFF000000L : 0);
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = png.createGraphics();
        g.setColor(new Color((int) argb, true));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(png, "png", out);
        return Response.bytes(200, "image/png", out.toByteArray());
    }

    private static Response file(StubServer s, String id) {
        JsonElement entry = s.data("media").getAsJsonObject().getAsJsonObject("files").get(id);
        if (entry == null) return Response.status(404);
        JsonObject file = entry.getAsJsonObject();
        byte[] bytes = file.has("base64") ? Base64.getDecoder().decode(file.get("base64").getAsString())
                : file.get("text").getAsString().getBytes(StandardCharsets.ISO_8859_1);
        return Response.bytes(200, file.get("contentType").getAsString(), bytes);
    }
}
