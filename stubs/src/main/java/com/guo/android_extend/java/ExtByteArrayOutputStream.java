// Stand-in for android_extend's ExtByteArrayOutputStream: a ByteArrayOutputStream.
package com.guo.android_extend.java;

import java.io.ByteArrayOutputStream;

public class ExtByteArrayOutputStream extends ByteArrayOutputStream {
}
