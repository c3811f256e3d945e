package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in for the app's backend server, which cannot be had: feed item attachments
 * (stubdata/details.json "attachments" by id). A file entry has contentType and text; a picture
 * entry has width, height and a hex colour RRGGBB and is sent as a PNG. Needs a logged-in user.
 */
public final class DetailsRoutes implements Routes {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    @Override
    public void register(StubServer s) {
        s.route("GET", "/attachment/{Id}", r -> {
            if (s.user(r) == null) return Response.status(401);
            JsonElement entry = s.data("details").getAsJsonObject().getAsJsonObject("attachments").get(r.param("Id"));
            if (entry == null) return Response.status(404);
            JsonObject attachment = entry.getAsJsonObject();
            if (attachment.has("color")) return png(attachment);
            return Response.bytes(200, attachment.get("contentType").getAsString(),
                    attachment.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Response png(JsonObject picture) throws Exception {
        BufferedImage png = new BufferedImage(picture.get("width").getAsInt(), picture.get("height").getAsInt(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = png.createGraphics();
        g.setColor(new Color(Integer.parseInt(picture.get("color").getAsString(), 16)));
        g.fillRect(0, 0, png.getWidth(), png.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(png, "png", out);
        return Response.bytes(200, "image/png", out.toByteArray());
    }
}
