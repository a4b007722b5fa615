package com.zenmeno.stub;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** What the stand-in server sends back for one request. */
public class StubResponse {
    public final int status;
    public final String contentType;
    public final byte[] body;

    public StubResponse(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static StubResponse json(String json) {
        return new StubResponse(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static StubResponse text(String contentType, String text) {
        return new StubResponse(200, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static StubResponse bytes(String contentType, byte[] body) {
        return new StubResponse(200, contentType, body);
    }

    /** A placeholder PNG of one colour, which follows its name. */
    public static StubResponse png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f)));
        g.fillRect(0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return bytes("image/png", out.toByteArray());
    }

    public static StubResponse notFound() {
        return new StubResponse(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
