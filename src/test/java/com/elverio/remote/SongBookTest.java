/*
 * Writes three small tab-separated files (song index, lyrics and favourites) into a temporary
 * folder before each test and loads them with an announced song count. Index fields are song id,
 * title, singer, a type letter and an unaccented search key; as isAudio shows, A is audio and V is
 * not.
 */
package com.elverio.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native song book, called as RemoteSocketClient and the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class SongBookTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final JNI jni = JNI.getInstance();
	private File data;
	private File lyrics;
	private File favorites;

	@Before
	public void writeFiles() throws Exception {
		data = write("data.idx", "7\tMưa Chiều\tAnh\tA\tmuachieu\n"
				+ "3\tChiếc Lá\tHà\tV\tchiecla\n"
				+ "9\tMưa Hè\tBảo\tV\tmuahe\n");
		lyrics = write("lyrics.txt", "3\tLá vàng rơi\n");
		favorites = write("favorite.txt", "9\n");
	}

	private File write(String name, String text) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private void init(int songCount) {
		// Sizes are the file lengths in bytes, cast to int; songCount is the count the player
		// would announce.
		jni.initData(songCount, data.getPath(), (int) data.length(), lyrics.getPath(), (int) lyrics.length(), favorites.getPath());
	}

	@Test
	public void loadsCountsAndFilters() {
		init(3);
		assertTrue(jni.checkConnect(null));
		assertEquals(3, jni.getCount());
		assertEquals(1, jni.getFavoriteCount());
		// False searches the whole book, and the two rows keep file order; true keeps favourites
		// only, here song 9, where chiec finds nothing.
		jni.filter("mua", false);
		assertEquals(2, jni.getCount());
		assertEquals("Mưa Hè", jni.getTitleByPosition(1));
		jni.filter("", true);
		assertEquals(1, jni.getCount());
		assertEquals(9, jni.getSongIdByPosition(0));
		jni.filter("chiec", true);
		assertEquals(0, jni.getCount());
	}

	@Test
	public void readsByIdAndByPosition() {
		init(3);
		// Ids are zero-based line indexes in file order, so song 3 on the second line gets id 1.
		int id = jni.getIdBySongId(3);
		assertEquals(1, id);
		assertEquals("Chiếc Lá", jni.getTitleById(id));
		assertEquals("Hà", jni.getSingerById(id));
		assertEquals("Lá vàng rơi", jni.getShortLyricById(id));
		assertFalse(jni.isAudioById(id));
		assertTrue(jni.isAudioByPosition(0));
		// Song 7 has no lyric line, so its short lyric is empty.
		assertEquals("", jni.getShortLyricByPosition(0));
		assertTrue(jni.isFavoriteByPosition(2));
		// a song the book lacks, and a position past the end
		assertEquals(-1, jni.getIdBySongId(4));
		assertEquals("", jni.getTitleById(-1));
		assertFalse(jni.isFavoriteById(-1));
		assertEquals("", jni.getTitleByPosition(3));
		// Past the end, the song id is 0 rather than -1.
		assertEquals(0, jni.getSongIdByPosition(3));
	}

	@Test
	public void favoritesOutliveReleaseAndReload() {
		init(3);
		// Adding 7 and removing 9 survive releaseData and a reload; once released, the book
		// reports zero songs and zero favourites.
		jni.addSongToFavorite(jni.getIdBySongId(7));
		jni.removeSongFromFavorite(jni.getIdBySongId(9));
		jni.releaseData();
		assertEquals(0, jni.getCount());
		assertEquals(0, jni.getFavoriteCount());
		init(3);
		assertTrue(jni.isFavoriteById(jni.getIdBySongId(7)));
		assertFalse(jni.isFavoriteById(jni.getIdBySongId(9)));
		assertEquals(1, jni.getFavoriteCount());
	}

	@Test
	public void checkConnectNeedsTheAnnouncedSongs() throws Exception {
		// Four announced with three present fails; missing lyrics and favourites files are
		// tolerated; an empty book announced as zero still fails.
		init(4);
		assertFalse(jni.checkConnect(null));
		favorites.delete();
		lyrics.delete();
		init(3);
		assertTrue(jni.checkConnect(null));
		assertEquals(0, jni.getFavoriteCount());
		assertEquals("", jni.getShortLyricById(1));
		data = write("empty.idx", "");
		init(0);
		assertFalse(jni.checkConnect(null));
	}
}
