package io.github.telbetec.readclass.classInfo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    private static final int INPUT_STREAM_DATA_CHUNK_SIZE = 4096;

    Util() {
    }

    public static List<Byte> asArrayList(byte[] bArr) {
        if (bArr == null)
            return new ArrayList<>();
        List<Byte> arrayList = new ArrayList<>(bArr.length);
        for (byte b : bArr) {
            arrayList.add(Byte.valueOf(b));
        }
        return arrayList;
    }

    public static List<Character> asArrayList(char[] cArr) {
        if (cArr == null)
            return new ArrayList<>();
        List<Character> arrayList = new ArrayList<>(cArr.length);
        for (char ch : cArr) {
            arrayList.add(Character.valueOf(ch));
        }
        return arrayList;
    }

    public static List<Double> asArrayList(double[] dArr) {
        if (dArr == null)
            return new ArrayList<>();
        List<Double> arrayList = new ArrayList<>(dArr.length);
        for (double d : dArr) {
            arrayList.add(Double.valueOf(d));
        }
        return arrayList;
    }

    public static List<Float> asArrayList(float[] fArr) {
        if (fArr == null)
            return new ArrayList<>();
        List<Float> arrayList = new ArrayList<>(fArr.length);
        for (float f : fArr) {
            arrayList.add(Float.valueOf(f));
        }
        return arrayList;
    }

    public static List<Integer> asArrayList(int[] iArr) {
        if (iArr == null)
            return new ArrayList<>();
        List<Integer> arrayList = new ArrayList<>(iArr.length);
        for (int i : iArr) {
            arrayList.add(Integer.valueOf(i));
        }
        return arrayList;
    }

    public static List<Long> asArrayList(long[] jArr) {
        if (jArr == null)
            return new ArrayList<>();
        List<Long> arrayList = new ArrayList<>(jArr.length);
        for (long j : jArr) {
            arrayList.add(Long.valueOf(j));
        }
        return arrayList;
    }

    public static List<Short> asArrayList(short[] sArr) {
        if (sArr == null)
            return new ArrayList<>();
        List<Short> arrayList = new ArrayList<>(sArr.length);
        for (short s : sArr) {
            arrayList.add(s);
        }
        return arrayList;
    }

    public static List<Boolean> asArrayList(boolean[] zArr) {
        if (zArr == null)
            return new ArrayList<>();
        List<Boolean> arrayList = new ArrayList<>(zArr.length);
        for (boolean z : zArr) {
            arrayList.add(z);
        }
        return arrayList;
    }

    public static Object basicTypes(Object obj) {
        if (obj == null)
            return obj;
        if (obj instanceof byte[]) {
            return asArrayList((byte[]) obj).toArray();
        }
        if (obj instanceof boolean[]) {
            return asArrayList((boolean[]) obj).toArray();
        }
        if (obj instanceof short[]) {
            return asArrayList((short[]) obj).toArray();
        }
        if (obj instanceof char[]) {
            return asArrayList((char[]) obj).toArray();
        }
        if (obj instanceof int[]) {
            return asArrayList((int[]) obj).toArray();
        }
        if (obj instanceof long[]) {
            return asArrayList((long[]) obj).toArray();
        }
        if (obj instanceof float[]) {
            return asArrayList((float[]) obj).toArray();
        }
        if (obj instanceof double[]) {
            return asArrayList((double[]) obj).toArray();
        }
        return obj;
    }

    public static byte[] readStream(InputStream inputStream, boolean closeStream)
                    throws IOException {
        if (inputStream != null) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[INPUT_STREAM_DATA_CHUNK_SIZE];
                while (true) {
                    int read = inputStream.read(buffer, 0, INPUT_STREAM_DATA_CHUNK_SIZE);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                byteArrayOutputStream.flush();
                byte[] data = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                if (closeStream)
                    inputStream.close();
                return data;
            } catch (Throwable th) {
                if (closeStream)
                    inputStream.close();
                throw th;
            }
        } else {
            throw new IOException("inputStream not null");
        }
    }
}
