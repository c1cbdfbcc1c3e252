/*
 * Converts primitive arrays to boxed forms and reads whole input streams into byte arrays. Each
 * asArrayList overload copies one primitive array type into a new ArrayList of wrappers and
 * returns an empty list for null. basicTypes picks the overload by the runtime array type and
 * turns the list into an Object[], so callers can handle any primitive array value the same way.
 * readStream works on its own: it buffers a stream to its end and can close it.
 */
package io.github.telbetec.readclass.classInfo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class Util {
    private static final int INPUT_STREAM_DATA_CHUNK_SIZE = 4096;

    /**
     * Package-private, so only code in this package can create an instance; every member is
     * static.
     */
    Util() {
    }

    /**
     * Boxes each element in order into a list sized to the array. The list is new, so later
     * changes to either the array or the list do not reach the other.
     */
    public static List<Byte> asArrayList(byte[] array) {
        if (array == null)
            return new ArrayList<>();
        List<Byte> arrayList = new ArrayList<>(array.length);
        for (byte b : array) {
            arrayList.add(Byte.valueOf(b));
        }
        return arrayList;
    }

    public static List<Character> asArrayList(char[] array) {
        if (array == null)
            return new ArrayList<>();
        List<Character> arrayList = new ArrayList<>(array.length);
        for (char ch : array) {
            arrayList.add(Character.valueOf(ch));
        }
        return arrayList;
    }

    public static List<Double> asArrayList(double[] array) {
        if (array == null)
            return new ArrayList<>();
        List<Double> arrayList = new ArrayList<>(array.length);
        for (double d : array) {
            arrayList.add(Double.valueOf(d));
        }
        return arrayList;
    }

    public static List<Float> asArrayList(float[] array) {
        if (array == null)
            return new ArrayList<>();
        List<Float> arrayList = new ArrayList<>(array.length);
        for (float f : array) {
            arrayList.add(Float.valueOf(f));
        }
        return arrayList;
    }

    public static List<Integer> asArrayList(int[] array) {
        if (array == null)
            return new ArrayList<>();
        List<Integer> arrayList = new ArrayList<>(array.length);
        for (int i : array) {
            arrayList.add(Integer.valueOf(i));
        }
        return arrayList;
    }

    public static List<Long> asArrayList(long[] array) {
        if (array == null)
            return new ArrayList<>();
        List<Long> arrayList = new ArrayList<>(array.length);
        for (long l : array) {
            arrayList.add(Long.valueOf(l));
        }
        return arrayList;
    }

    public static List<Short> asArrayList(short[] array) {
        if (array == null)
            return new ArrayList<>();
        List<Short> arrayList = new ArrayList<>(array.length);
        for (short s : array) {
            arrayList.add(s);
        }
        return arrayList;
    }

    public static List<Boolean> asArrayList(boolean[] array) {
        if (array == null)
            return new ArrayList<>();
        List<Boolean> arrayList = new ArrayList<>(array.length);
        for (boolean b : array) {
            arrayList.add(b);
        }
        return arrayList;
    }

    /**
     * Returns an Object[] of wrapper values for a one-dimensional primitive array; for example,
     * new int[]{1, 2} gives an Object[] holding Integer 1 and 2. Null, object arrays,
     * multi-dimensional arrays and any other object come back unchanged.
     */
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

    /**
     * Reads 4096-byte chunks until read returns -1 and returns every byte collected. closeStream
     * decides whether the stream is closed, both after success and before a failure is rethrown;
     * when it is false the caller still owns the stream. A null stream raises IOException.
     */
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
                    // read may return fewer bytes than were asked for, so only the first read
                    // bytes of the buffer are written.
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
                // The IOException clause allows rethrowing the caught Throwable because the try
                // body throws only IOException or unchecked exceptions.
                throw th;
            }
        } else {
            throw new IOException("inputStream not null");
        }
    }
}
