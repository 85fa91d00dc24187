/*
 * Wraps a raw AAC file as the single track of a new Movie, builds an MP4 container from it with
 * mp4parser's default builder, and writes that container to the output path through a file
 * channel.
 */
package cn.zenrevik.base.codec;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.io.FileOutputStream;
import java.io.IOException;

public class AACToM4A {
	public void convert(String aacFile, String m4aFile) throws IOException {
		AACTrackImpl aac = new AACTrackImpl(
				new FileDataSourceImpl(
						aacFile));
		Movie movie = new Movie();

		movie.addTrack(aac);

		Container out = new DefaultMp4Builder().build(movie);

		FileOutputStream fos = new FileOutputStream(m4aFile);
		out.writeContainer(fos.getChannel());
		fos.close();
	}
}
