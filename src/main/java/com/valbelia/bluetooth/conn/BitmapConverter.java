/*
 * Converts an Android Bitmap into a byte array in one of sixteen pixel formats, optionally
 * preceded by an 8-byte header. The constructor fixes where pixel data starts. convert checks the
 * format against SUPPORTED_COLOR_SPACES, walks the pixels row by row from the top-left and packs
 * each ARGB int into the chosen layout after dataOffset. It then fills the header in place. The
 * two 565 formats may return run-length-encoded data instead of raw pixels, RGBX4444 packs two
 * pixels into three bytes, and bytes before headerOffset are left zero.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;

import com.valbelia.bluetooth.utils.bytes.ByteBufferWriter;
import com.valbelia.bluetooth.utils.bytes.ShortWriter;

import java.io.ByteArrayOutputStream;
import java.security.InvalidParameterException;
import java.util.EnumSet;

public class BitmapConverter {
    private final Bitmap bitmap;
    private boolean withHeader;
    private final int headerOffset;
    private final int dataOffset;

    /**
     * 本类支持的色彩空间
     *
     */
    public static final EnumSet<ColorSpace> SUPPORTED_COLOR_SPACES = EnumSet.of(
            ColorSpace.ARGB,
            ColorSpace.RGBA,
            ColorSpace.BGR222,
            ColorSpace.BGR233,
            ColorSpace.BGR323,
            ColorSpace.BGR332,
            ColorSpace.RGB111,
            ColorSpace.RGB222,
            ColorSpace.RGB233,
            ColorSpace.RGB323,
            ColorSpace.RGB332,
            ColorSpace.RGB565,
            ColorSpace.BGR565,
            ColorSpace.BGRX2222,
            ColorSpace.RGBX2222,
            ColorSpace.RGBX4444
    );

    /**
     * @param headerOffset 头部偏移量
     * @param withHeader 是否输出头部
     */
    public BitmapConverter(Bitmap bitmap, boolean withHeader, int headerOffset) {
        this.bitmap = bitmap;
        this.withHeader = withHeader;
        this.headerOffset = headerOffset;
        // Example: headerOffset 4 with a header puts width at 4, height at 6, size at 8 and the
        // first pixel at 12; without a header, pixels start at 4.
        this.dataOffset = this.headerOffset + (withHeader ? 8 : 0);
    }

    /**
     * Every branch begins with dataOffset leading bytes, so for a 0×0 bitmap the result is exactly
     * dataOffset long, and a header's size field is 0.
     */
    public byte[] convert(ColorSpace colorSpace) {
        if (!SUPPORTED_COLOR_SPACES.contains(colorSpace)) {
            throw new InvalidParameterException("不支持的色彩空间：" + colorSpace.getName());
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // idx is the write cursor into buff and advances by the bytes per pixel of the chosen
        // format.
        int idx = dataOffset;
        byte buff[]=null;
        int pos, temp;
        switch (colorSpace) {
            case ARGB:
                //每个像素占四个字节，分别是透明度、R、G、B
                buff = new byte[idx + width * height * 4];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        pos = idx;
                        idx = idx + 4;
                        // The whole ARGB int goes to ByteBufferWriter, so the byte order inside
                        // each 4-byte pixel is whatever writeUInt32 uses.
                        ByteBufferWriter.writeUInt32(buff, pos, temp);
                    }
                }
                break;
            case RGBA:
                //每个像素占四个字节，分别是R、G、B、透明度
                buff = new byte[idx + width * height * 4];

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int c = bitmap.getPixel(x, y);
                        // Example: c = 0x80FF4020 yields FF 40 20 80, which moves alpha from the
                        // top byte to the last.
                        buff[idx++] = (byte)((c >> 0x10) & 0xFF); // R.
                        buff[idx++] = (byte)((c >> 8) & 0xFF); // G
                        buff[idx++] = (byte)(c & 0xFF); // B
                        buff[idx++] = (byte)((c >> 0x18) & 0xFF); // A.
                    }
                }
                break;
            case BGR222:
                //每个像素占一个字节，RGB各占两位
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // Takes the top two bits of each channel: R lands in bits 0-1, G in 2-3
                        // and B in 4-5, and bits 6-7 stay zero. For example, R=0xFF, G=0x00,
                        // B=0x80 gives 0x23.
                        buff[idx++] = (byte)(((temp >> 0x10) & 0xC0) >> 0x06 | ((temp >> 0x08) & 0xC0) >> 0x04 | (temp & 0xC0) >> 0x02);
                    }
                }
                break;
            case BGR233:
                //每个像素占一个字节，B两位，G三位，R三位
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // R's top three bits go to bits 0-2, G's top three to 3-5 and B's top two
                        // to 6-7.
                        buff[idx++] = (byte)(((temp >> 0x10) & 0xFF) >> 0x05 | ((temp >> 0x08) & 0xE0) >> 0x02 | (temp & 0xC0));
                    }
                }
                break;
            case BGR323:
                //每个像素占一个字节，R三位，G两位，B三位
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // R's top three bits land in bits 0-2, G's top two in 3-4 and B's top
                        // three in 5-7.
                        buff[idx++] = (byte)(((temp >> 0x10) & 0xE0) >> 0x05 | ((temp >> 0x08) & 0xC0) >> 0x03 | (temp & 0xE0));
                    }
                }
                break;
            case BGR332:
                //每个像素占一个字节， B三位，G三位，R两位
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // R's top two bits land in bits 0-1, G's top three in 2-4 and B's top
                        // three in 5-7.
                        buff[idx++] = (byte)(((temp >> 0x10) & 0xC0) >> 0x06 | ((temp >> 0x08) & 0xE0) >> 0x03 | (temp & 0xE0));
                    }
                }
                break;
            case RGB111:
                //每个像素占一个字节，R一位，G一位，B一位
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // Each channel gives only its top bit: R to bit 2, G to bit 1 and B to bit
                        // 0, so every byte is 0 to 7. For example, 0xFF80007F gives 0x04.
                        buff[idx++] = (byte)(((temp >> 0x10) & 0x80) >> 0x05 | ((temp >> 0x08) & 0x80) >> 0x06 | (temp & 0xFF) >> 0x07);
                    }
                }
                break;
            case RGB222:
                //每个像素占一个字节，R两位，G两位，B两位
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // R's top two bits go to bits 4-5, G's to 2-3 and B's to 0-1, leaving bits
                        // 6-7 zero.
                        buff[idx++] = (byte)(((temp >> 0x10) & 0xC0) >> 0x02 | ((temp >> 0x08) & 0xC0) >> 0x04 | (temp & 0xC0) >> 0x06);
                    }
                }
                break;
            case RGB233:
                //每个像素占一个字节，R两位，G三位，B三位
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // R's top two bits stay in bits 6-7, G's top three go to 3-5 and B's top
                        // three to 0-2.
                        buff[idx++] = (byte)((temp >> 0x10) & 0xC0 | ((temp >> 0x08) & 0xE0) >> 0x02 | (temp & 0xFF) >> 0x05);
                    }
                }
                break;
            case RGB323:
                //每个像素占一个字节，R三位，G两位，B三位
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // R's top three bits stay in 5-7, G's top two go to 3-4 and B's top three
                        // to 0-2.
                        buff[idx++] = (byte)((temp >> 0x10) & 0xE0 | ((temp >> 0x08) & 0xC0) >> 0x03 | (temp & 0xE0) >> 0x05);
                    }
                }
                break;
            case RGB332:
                //每个像素占一个字节，R三位，G三位，B两位
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // R's top three bits stay in 5-7, G's top three go to 2-4 and B's top two
                        // to 0-1.
                        buff[idx++] = (byte)((temp >> 0x10) & 0xE0 | ((temp >> 0x08) & 0xE0) >> 0x03 | (temp & 0xC0) >> 0x06);
                    }
                }
                break;
            case RGB565:
                //每个像素占两个字节，R五位(前五位)，G六位，B五位（后五位）
                buff = new byte[idx + width * height * 2];
                // 改变为run length压缩模式
                ByteArrayOutputStream baos = new ByteArrayOutputStream(buff.length * 8 / 5);
                try {
                    //先占位，然后最后写上
                    baos.write(new byte[idx]);
                } catch (Exception e) {

                }

                // 预编码使用
                int führer = -1;
                int führerLength = 0;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);

                        // Shifting right by 8 moves R to bits 8-15, so 0xF800 keeps its top five
                        // bits; G's top six bits land in 5-10 and B's top five in 0-4. Example:
                        // pure red 0xFFFF0000 becomes 0xF800, and white becomes 0xFFFF.
                        temp = (temp >> 0x8 & 0xF800) | ((temp >> 0x8) & 0xFC) << 0x3 | (temp & 0xF8) >> 0x3;
                        ShortWriter.writeShort(buff, idx, temp);
                        idx += 2;

                        // RLE
                        if (führer == -1) {
                            führer = temp;
                            führerLength = 1;
                        } else if (temp != führer) {
                            // Each run is emitted as three bytes: the count, then the high and low
                            // bytes of the 565 value, since OutputStream.write keeps only the low
                            // eight bits. Runs carry on across row ends because the run state is
                            // not reset per row.
                            baos.write(führerLength);
                            baos.write(führer >> 8);
                            baos.write(führer);
                            führer = temp;
                            führerLength = 1;
                        } else if (++führerLength == 255) {
                            baos.write(führerLength);
                            baos.write(führer >> 8);
                            baos.write(führer);
                            führerLength = 0;
                        }
                    }
                }

                // flush最后全部
                if (führerLength > 0) {
                    baos.write(führerLength);
                    baos.write(führer >> 8);
                    baos.write(führer);
                }

                // The encoded form replaces the raw pixels only when it is strictly shorter; the
                // header's size field then matches whichever array was kept.
                if (baos.size() < buff.length) {
                    buff = baos.toByteArray();
                }
                break;
            case BGR565:
                //每个像素占两个字节，B五位(前五位)，G六位，R五位（后五位）
                buff = new byte[dataOffset + 2 * width * height];
                // 改变为run length压缩模式
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream(buff.length * 8 / 5);
                try {
                    //先占位，然后最后写上
                    baos2.write(new byte[idx]);
                } catch (Exception e) {

                }
                // 预编码使用
                führer = -1;
                führerLength = 0;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int c = bitmap.getPixel(x, y);
                        // Mirrors the RGB565 packing with the channels swapped: B's top five bits
                        // go to 11-15, G's top six to 5-10 and R's top five to 0-4, so pure red
                        // becomes 0x001F.
                        temp = (c & 0xF8) << 0x8 | (c >> 0x8 & 0xFC) << 0x3 | (c >> 0x10 & 0xF8) >> 0x3;

                        ShortWriter.writeShort(buff, idx, temp);
                        idx += 2;

                        // RLE
                        if (führer == -1) {
                            führer = temp;
                            führerLength = 1;
                        } else if (temp != führer) {
                            baos2.write(führerLength);
                            baos2.write(führer >> 8);
                            baos2.write(führer);
                            führer = temp;
                            führerLength = 1;
                        } else if (++führerLength == 255) {
                            baos2.write(führerLength);
                            baos2.write(führer >> 8);
                            baos2.write(führer);
                            führerLength = 0;
                        }
                    }
                }

                // flush最后全部
                if (führerLength > 0) {
                    baos2.write(führerLength);
                    baos2.write(führer >> 8);
                    baos2.write(führer);
                }

                if (baos2.size() < buff.length) {
                    buff = baos2.toByteArray();
                }
                break;
            case BGRX2222:
                //每个像素占一个字节，B两位，G两位，R两位，不需要透明度
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // B's top two bits go to 6-7, G's to 4-5 and R's to 2-3, and the low two
                        // bits are always zero.
                        buff[idx++] = (byte)((((temp >> 0x10) & 0xC0) >> 0x4) | ((temp >> 0x8) & 0xC0) >> 0x2 | (temp & 0xC0));
                    }
                }
                break;
            case RGBX2222:
                //每个像素占一个字节，R两位，G两位，B两位，不需要透明度
                buff = new byte[idx + width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        temp = bitmap.getPixel(x, y);
                        // R's top two bits go to 6-7, G's to 4-5 and B's to 2-3, and the low two
                        // bits are always zero.
                        buff[idx++] = (byte)(((temp >> 0x10) & 0xC0) | (((temp >> 0x8) & 0xC0) >> 0x2) | ((temp & 0xC0) >> 0x4));
                    }
                }
                break;
            case RGBX4444:
                //每两个像素占三个字节，三个颜色分量都是4位
                baos = new ByteArrayOutputStream();
                try {
                    // baos is a fresh stream here; only its declaration is shared with the RGB565
                    // case.
                    baos.write(new byte[idx]);
                } catch (Exception e) {

                }
                // A pixel pair becomes three bytes, R1G1, B1R2 and G2B2. leftovers marks that the
                // first pixel's B nibble is still pending.
                boolean leftovers = false;
                byte r4g4 = 0;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int c = bitmap.getPixel(x, y);
                        if (leftovers) {
                            //上一个像素的B与本像素的R
                            baos.write((byte)(r4g4 & 0xF0
                                    | (c >> 0x10) >> 0x4 & 0x0F));
                            //写入第二个像素的G和B
                            baos.write((byte)((c >> 0x8) & 0xF0
                                    | (c >> 0x4) & 0x0F));
                            leftovers = false;
                        } else {
                            //先写上R和G，再保存本像素留给B
                            baos.write((byte)((c >> 0x10) & 0xF0
                                    | ((c >> 0x08) >> 0x04) & 0x0F));

                            // The byte cast keeps bits 0-7, which hold B; its top nibble is
                            // written with the next pixel or at the row end.
                            r4g4 = (byte)c;
                            leftovers = true;
                        }
                    }
                    // A pending pixel at the row end flushes its B into the high nibble, and the
                    // zero byte below pads odd rows to the size of the next even width. For
                    // example, width 3 gives R1G1 B1R2 G2B2 R3G3 B3-0 00, six bytes like width 4.
                    if (leftovers) {
                        baos.write((byte)(r4g4 & 0xF0));
                        leftovers = false;
                    }

                    //遇到宽度为奇数的，单独补0
                    if (width % 2 == 1) {
                        baos.write((byte)0);
                    }
                }
                // The length is dataOffset plus 3 × ceil(width/2) × height bytes, with no raw
                // fallback.
                buff = baos.toByteArray();
                break;
            default:
                throw new RuntimeException("暂不支持的色彩空间：" + colorSpace.getName());
        }

        //检验空间转换的结果
        if( buff == null) {
            throw new RuntimeException("色彩空间转换失败: " + colorSpace.getName());
        }

        //写入宽度，高度和数据块大小
        if (withHeader) {
            // The size field counts every byte after the 8-byte header: raw RGB332 on a 10×10
            // bitmap with headerOffset 0 gives 108 − 0 − 8 = 100.
            ByteBufferWriter.writeUInt16(buff, headerOffset, width);
            ByteBufferWriter.writeUInt16(buff, headerOffset + 0x2, height);
            ByteBufferWriter.writeUInt32(buff, headerOffset + 0x4, buff.length - headerOffset - 8);
        }

        return buff;
    }

}
