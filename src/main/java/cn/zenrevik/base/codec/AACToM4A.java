package cn.zenrevik.base.codec;

import com.a.a.a.e;
import com.b.a.a.b.a_2;
import com.b.a.a.b_2;
import com.b.a.f;

import java.io.FileOutputStream;
import java.io.IOException;

public class AACToM4A {
	public void convert(String aacFile, String m4aFile) throws IOException {
		// The input path is passed straight through to the reader objects; an unreadable file
		// fails here, before anything is written.
		a_2 aac = new a_2(
				new f(
						aacFile));
		b_2 movie = new b_2();

		movie.a(aac);

		e out = new com.b.a.a.a.a_2().a(movie);

		FileOutputStream fos = new FileOutputStream(m4aFile);
		// Closing fos also closes the channel taken from it, so the stream must stay open until
		// out finishes writing.
		out.b(fos.getChannel());
		fos.close();
	}
}
