/*
 * Plain stand-in for the MATLAB Runtime, which can't be had here. The native library built from
 * stubs/native/nativemcl.c binds MWMCR's native methods and hands the calls below to this class,
 * which runs each M call in GNU Octave (octave-cli).
 */
package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class OctaveMCR {
    /** The Java scalar types that pass as one-element arrays of these classes. */
    private static final Map<Class<?>, MWClassID> SCALARS = Map.of(
        Double.class, MWClassID.DOUBLE, Float.class, MWClassID.SINGLE, Long.class, MWClassID.INT64,
        Integer.class, MWClassID.INT32, Short.class, MWClassID.INT16, Byte.class, MWClassID.INT8,
        Boolean.class, MWClassID.LOGICAL);

    /** M helpers of each call: in_ reads an argument's raw data, out_ writes a result's. */
    private static final String HELPERS = "1;\n"
        + "function a = in_(p, c, d)\n"
        + "  f = fopen(p, 'r'); a = reshape(fread(f, Inf, [c '=>' c], 0, 'ieee-le'), d); fclose(f);\n"
        + "end\n"
        + "function out_(p, a)\n"
        + "  c = class(a);\n"
        + "  if isa(a, 'function_handle'), a = func2str(a); elseif islogical(a), a = uint8(a);"
        + " elseif iscomplex(a), c = ['complex ' c]; end\n"
        + "  f = fopen([p '.txt'], 'w'); fprintf(f, '%s\\n', c); fprintf(f, ' %d', size(a)); fclose(f);\n"
        + "  f = fopen(p, 'w'); if ischar(a) || isnumeric(a) && isreal(a), fwrite(f, a, class(a), 0, 'ieee-le'); end; fclose(f);\n"
        + "end\n";

    private static final AtomicLong sNextAddress = new AtomicLong(1);
    private static final Map<NativePtr, Instance> sInstances = new ConcurrentHashMap<>();
    private static final Map<NativePtr, String> sHandles = new ConcurrentHashMap<>();
    private static volatile NativePtr sActive = NativePtr.NULL;
    private static volatile Callable<PrintStream> sDefaultOut;
    private static volatile Callable<PrintStream> sDefaultErr;

    /** A component instance: the folder of its M files and where its output goes. */
    private static class Instance {
        final File fDir;
        final Callable<PrintStream> fOut;
        final Callable<PrintStream> fErr;

        Instance(File dir, Callable<PrintStream> out, Callable<PrintStream> err) {
            fDir = dir;
            fOut = out != null ? out : sDefaultOut;
            fErr = err != null ? err : sDefaultErr;
        }
    }

    static void setDefaultPrintHandlers(Callable<PrintStream> out, Callable<PrintStream> err) {
        sDefaultOut = out;
        sDefaultErr = err;
    }

    static void resetDefaultPrintHandlers() {
        setDefaultPrintHandlers(null, null);
    }

    /**
     * Extracts the archive, a zip of the component's M files, into one folder per component id
     * under java.io.tmpdir, or into the given folder, and gives the new instance's handle.
     */
    static NativePtr initializeComponentInstance(boolean shouldExtract, String componentName,
                                                 String componentId, String extractLocation,
                                                 InputStream ctf, int ctfLength,
                                                 Callable<PrintStream> out,
                                                 Callable<PrintStream> err) throws MWException {
        File dir = shouldExtract ? new File(System.getProperty("java.io.tmpdir"), componentId)
                                 : new File(extractLocation);
        if (dir.isFile()) {
            dir = dir.getParentFile();
        }
        dir.mkdirs();
        if (ctf != null) {
            try (ZipInputStream zip = new ZipInputStream(ctf)) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    Files.copy(zip, new File(dir, entry.getName()).toPath(),
                               StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                throw new MWException("Could not extract the archive of " + componentName + ": "
                                      + e.getMessage());
            }
        }
        NativePtr ptr = new NativePtr(sNextAddress.getAndIncrement());
        sInstances.put(ptr, new Instance(dir, out, err));
        sActive = ptr;
        return ptr;
    }

    static boolean terminateInstance(NativePtr ptr) {
        return sInstances.remove(ptr) != null;
    }

    static void terminateApplication() {
        sInstances.clear();
        sHandles.clear();
        sActive = NativePtr.NULL;
    }

    static NativePtr getActiveMCR() {
        return sActive;
    }

    /** Nothing to wait for: no figure outlives the Octave process of the call that made it. */
    static void waitForFiguresToDie(NativePtr ptr) {
    }

    /** The text of a function handle that a call gave back. */
    static String arrayToString(NativePtr ptr) {
        return sHandles.get(ptr);
    }

    /** Runs fcn with nargout outputs in octave-cli, in this process's working folder. */
    static boolean feval(NativePtr ptr, String fcn, int nargout, ListIterator lhs,
                         int nargin, ListIterator rhs) throws MWException {
        Instance instance = sInstances.get(ptr);
        if (instance == null) {
            throw new MWException("No runtime instance to run " + fcn);
        }
        sActive = ptr;
        File work = null;
        try {
            // Each call starts a fresh octave-cli process in its own temporary folder, so nothing
            // a function leaves behind lasts until the next call. In the MATLAB Runtime, by
            // contrast, global and persistent variables keep their values for the life of the
            // component instance.
            work = Files.createTempDirectory("mcr").toFile();
            StringBuilder script = new StringBuilder(HELPERS)
                .append("try\n  addpath('").append(quote(instance.fDir.getPath())).append("');\n");
            String[] args = new String[nargin];
            for (int i = 0; i < nargin; i++) {
                args[i] = "a" + (i + 1);
                script.append("  ").append(args[i]).append(" = ")
                      .append(argument(rhs.next(), new File(work, args[i]))).append(";\n");
            }
            String[] outs = new String[nargout];
            for (int k = 0; k < nargout; k++) {
                outs[k] = "o" + (k + 1);
            }
            script.append(nargout == 0 ? "  " : "  [" + String.join(", ", outs) + "] = ")
                  .append(fcn).append("(").append(String.join(", ", args)).append(");\n");
            for (String o : outs) {
                script.append("  out_('").append(quote(new File(work, o).getPath())).append("', ")
                      .append(o).append(");\n");
            }
            File error = new File(work, "error");
            script.append("catch err\n  f = fopen('").append(quote(error.getPath()))
                  .append("', 'w'); fputs(f, err.message); fclose(f);\nend\n");
            File scriptFile = new File(work, "call.m");
            Files.write(scriptFile.toPath(), script.toString().getBytes(StandardCharsets.UTF_8));

            File stdout = new File(work, "stdout");
            File stderr = new File(work, "stderr");
            int status = new ProcessBuilder("octave-cli", "--no-init-file", "--no-history", "--quiet",
                                            scriptFile.getPath())
                .redirectOutput(stdout).redirectError(stderr).start().waitFor();
            print(instance.fOut, System.out, stdout);
            print(instance.fErr, System.err, stderr);
            if (error.exists()) {
                throw new MWException(new String(Files.readAllBytes(error.toPath()),
                                                 StandardCharsets.UTF_8));
            }
            if (status != 0) {
                throw new MWException("octave-cli exited with status " + status + " running " + fcn);
            }
            for (String o : outs) {
                lhs.next();
                lhs.set(result(new File(work, o)));
            }
            return true;
        } catch (IOException | InterruptedException e) {
            throw new MWException("Could not run " + fcn + " in octave-cli: " + e);
        } finally {
            delete(work);
        }
    }

    /** Writes an argument's raw data to file and gives the M expression that reads it back. */
    private static String argument(Object value, File file) throws IOException, MWException {
        if (value != null && SCALARS.containsKey(value.getClass())) {
            MWNumericArray scalar =
                MWNumericArray.newInstance(new int[] {1, 1}, SCALARS.get(value.getClass()), MWComplexity.REAL);
            scalar.set(1, value);
            value = scalar;
        } else if (value instanceof String || value instanceof Character) {
            String text = value.toString();
            value = new MWCharArray(new int[] {1, text.length()}, text.toCharArray());
        }
        String type;
        int[] dims;
        byte[] bytes;
        if (value instanceof MWNumericArray) {
            MWNumericArray array = (MWNumericArray) value;
            type = array.fClassID == MWClassID.LOGICAL ? "uint8" : array.fClassID.name().toLowerCase();
            dims = array.fDims;
            bytes = toBytes(array.fData);
        } else if (value instanceof MWCharArray || value instanceof MWFunctionHandle) {
            char[] chars = value instanceof MWCharArray ? ((MWCharArray) value).fData
                                                        : value.toString().toCharArray();
            type = "char";
            bytes = new String(chars).getBytes(StandardCharsets.UTF_8);
            dims = value instanceof MWCharArray && bytes.length == chars.length
                ? ((MWCharArray) value).fDims : new int[] {1, bytes.length};
        } else {
            // Arguments of any type not handled above are refused, including cell and struct
            // arrays, which the MATLAB Runtime accepts as MWCellArray and MWStructArray.
            throw new MWException("Unsupported argument type: "
                                  + (value == null ? "null" : value.getClass().getName()));
        }
        Files.write(file.toPath(), bytes);
        String read = "in_('" + quote(file.getPath()) + "', '" + type + "', ["
            + Arrays.toString(dims).replaceAll("[\\[\\],]", "") + "])";
        return value instanceof MWFunctionHandle ? "str2func(" + read + ")"
            : value instanceof MWNumericArray && ((MWNumericArray) value).fClassID == MWClassID.LOGICAL
            ? "logical(" + read + ")" : read;
    }

    /** Reads back a result that out_ wrote: its class, its dimensions and its raw data. */
    private static Object result(File file) throws IOException, MWException {
        List<String> meta = Files.readAllLines(new File(file.getPath() + ".txt").toPath());
        String type = meta.get(0);
        int[] dims = Arrays.stream(meta.get(1).trim().split(" +")).mapToInt(Integer::parseInt).toArray();
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (type.equals("function_handle")) {
            NativePtr ptr = new NativePtr(sNextAddress.getAndIncrement());
            sHandles.put(ptr, new String(bytes, StandardCharsets.UTF_8));
            return new MWFunctionHandle(ptr);
        }
        if (type.equals("char")) {
            String text = new String(bytes, StandardCharsets.UTF_8);
            return new MWCharArray(text.length() == bytes.length ? dims : new int[] {1, text.length()},
                                   text.toCharArray());
        }
        // Cell and struct results have no matching class name, and out_ labels complex results
        // "complex double" and the like, so these results raise an MWException here. The MATLAB
        // Runtime, unlike this, returns them as MWCellArray, MWStructArray or complex
        // MWNumericArray.
        MWClassID id = Stream.of(MWClassID.values())
            .filter(c -> c.name().equalsIgnoreCase(type))
            .findFirst().orElseThrow(() -> new MWException("Unsupported result type: " + type));
        return new MWNumericArray(dims, id, fromBytes(bytes, id.fElementType));
    }

    private static byte[] toBytes(Object data) {
        if (data instanceof boolean[]) {
            boolean[] values = (boolean[]) data;
            byte[] bytes = new byte[values.length];
            for (int i = 0; i < values.length; i++) {
                bytes[i] = (byte) (values[i] ? 1 : 0);
            }
            return bytes;
        }
        Class<?> type = data.getClass().getComponentType();
        ByteBuffer buffer = ByteBuffer.allocate(Array.getLength(data) * size(type)).order(ByteOrder.LITTLE_ENDIAN);
        if (type == double.class) {
            buffer.asDoubleBuffer().put((double[]) data);
        } else if (type == float.class) {
            buffer.asFloatBuffer().put((float[]) data);
        } else if (type == long.class) {
            buffer.asLongBuffer().put((long[]) data);
        } else if (type == int.class) {
            buffer.asIntBuffer().put((int[]) data);
        } else if (type == short.class) {
            buffer.asShortBuffer().put((short[]) data);
        } else {
            buffer.put((byte[]) data);
        }
        return buffer.array();
    }

    private static Object fromBytes(byte[] bytes, Class<?> type) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        Object data = Array.newInstance(type, bytes.length / size(type));
        if (type == boolean.class) {
            for (int i = 0; i < bytes.length; i++) {
                ((boolean[]) data)[i] = bytes[i] != 0;
            }
        } else if (type == double.class) {
            buffer.asDoubleBuffer().get((double[]) data);
        } else if (type == float.class) {
            buffer.asFloatBuffer().get((float[]) data);
        } else if (type == long.class) {
            buffer.asLongBuffer().get((long[]) data);
        } else if (type == int.class) {
            buffer.asIntBuffer().get((int[]) data);
        } else if (type == short.class) {
            buffer.asShortBuffer().get((short[]) data);
        } else {
            buffer.get((byte[]) data);
        }
        return data;
    }

    private static int size(Class<?> type) {
        return type == double.class || type == long.class ? 8
            : type == float.class || type == int.class ? 4 : type == short.class ? 2 : 1;
    }

    /** A path or text inside an M single-quoted string. */
    private static String quote(String text) {
        return text.replace("'", "''");
    }

    /** Copies what Octave printed to the instance's stream, or to fallback where it has none. */
    private static void print(Callable<PrintStream> source, PrintStream fallback, File printed)
        throws IOException {
        PrintStream stream = fallback;
        try {
            stream = source != null ? source.call() : fallback;
        } catch (Exception e) {
            // keep the fallback stream
        }
        stream.write(Files.readAllBytes(printed.toPath()));
        stream.flush();
    }

    private static void delete(File dir) {
        if (dir != null) {
            try (Stream<Path> paths = Files.walk(dir.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            } catch (IOException e) {
                // a temporary folder left behind does no harm
            }
        }
    }
}
