/*
 * libskremote: the song book, the filter state and the favourites behind JNI.java.
 * The book is data.idx (songId, title, singer, kind, searchKey; tab separated, one song a
 * line), the short lyrics are lyrics.txt (songId, lyric) and the favourites favorite.txt (one
 * song id a line). "Id" is a song's index in the book; "position" its index in the filter.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	int songId;
	char *title;
	char *singer;
	char *searchKey;
	const char *lyric;
	int audio;
	int favorite;
} Song;

static char *bookText;
static char *lyricsText;
static Song *songs;
static int songCount;
static int announcedCount;
static int *byId;            /* book indexes ordered by song id */
static int *filtered;
static int filteredCount;
static char *favoritePath;

static char *readFile(const char *path, long length) {
	FILE *f = fopen(path, "rb");
	if (f == NULL) {
		return NULL;
	}
	if (length <= 0) {
		fseek(f, 0, SEEK_END);
		length = ftell(f);
		fseek(f, 0, SEEK_SET);
	}
	char *text = malloc(length + 1);
	size_t n = fread(text, 1, length, f);
	text[n] = '\0';
	fclose(f);
	return text;
}

/* Cuts the next line off *text, without its line break. */
static char *nextLine(char **text) {
	char *line = *text;
	if (line == NULL || *line == '\0') {
		return NULL;
	}
	char *end = strchr(line, '\n');
	if (end != NULL) {
		*end = '\0';
		*text = end + 1;
	} else {
		*text = line + strlen(line);
	}
	size_t len = strlen(line);
	if (len > 0 && line[len - 1] == '\r') {
		line[len - 1] = '\0';
	}
	return line;
}

/* Cuts the next tab separated field off *line; "" once the fields run out. */
static char *nextField(char **line) {
	char *field = *line;
	char *tab = strchr(field, '\t');
	if (tab != NULL) {
		*tab = '\0';
		*line = tab + 1;
	} else {
		*line = field + strlen(field);
	}
	return field;
}

static int compareSongIds(const void *a, const void *b) {
	int x = songs[*(const int *) a].songId;
	int y = songs[*(const int *) b].songId;
	return x < y ? -1 : (x > y ? 1 : 0);
}

static int findSong(int songId) {
	int low = 0;
	int high = songCount - 1;
	while (low <= high) {
		int mid = (low + high) / 2;
		int found = songs[byId[mid]].songId;
		if (found == songId) {
			return byId[mid];
		}
		if (found < songId) {
			low = mid + 1;
		} else {
			high = mid - 1;
		}
	}
	return -1;
}

static void release(void) {
	free(bookText);
	free(lyricsText);
	free(songs);
	free(byId);
	free(filtered);
	bookText = lyricsText = NULL;
	songs = NULL;
	byId = filtered = NULL;
	songCount = filteredCount = 0;
}

static void writeFavorites(void) {
	if (favoritePath == NULL) {
		return;
	}
	FILE *f = fopen(favoritePath, "w");
	if (f == NULL) {
		return;
	}
	for (int i = 0; i < songCount; i++) {
		if (songs[i].favorite) {
			fprintf(f, "%d\n", songs[i].songId);
		}
	}
	fclose(f);
}

static Song *songByPosition(int position) {
	return position >= 0 && position < filteredCount ? &songs[filtered[position]] : NULL;
}

static Song *songById(int id) {
	return id >= 0 && id < songCount ? &songs[id] : NULL;
}

static jstring text(JNIEnv *env, const char *value) {
	return (*env)->NewStringUTF(env, value == NULL ? "" : value);
}

static void doFilter(const char *key, int favoriteOnly) {
	filteredCount = 0;
	for (int i = 0; i < songCount; i++) {
		if ((!favoriteOnly || songs[i].favorite) && strstr(songs[i].searchKey, key) != NULL) {
			filtered[filteredCount++] = i;
		}
	}
}

JNIEXPORT void JNICALL Java_com_elverio_remote_JNI_initData(JNIEnv *env, jobject self,
		jint count, jstring dataPath, jint dataLength, jstring lyricsPath, jint lyricsLength,
		jstring favoriteFile) {
	release();
	announcedCount = count;
	const char *path = (*env)->GetStringUTFChars(env, dataPath, NULL);
	bookText = readFile(path, dataLength);
	(*env)->ReleaseStringUTFChars(env, dataPath, path);

	int lines = 0;
	for (char *c = bookText; c != NULL && *c != '\0'; c++) {
		lines += *c == '\n';
	}
	songs = calloc(lines + 1, sizeof(Song));
	byId = malloc((lines + 1) * sizeof(int));
	filtered = malloc((lines + 1) * sizeof(int));
	char *rest = bookText;
	char *line;
	while ((line = nextLine(&rest)) != NULL) {
		if (*line == '\0') {
			continue;
		}
		Song *song = &songs[songCount];
		song->songId = atoi(nextField(&line));
		song->title = nextField(&line);
		song->singer = nextField(&line);
		song->audio = *nextField(&line) == 'A';
		song->searchKey = nextField(&line);
		byId[songCount] = songCount;
		songCount++;
	}
	qsort(byId, songCount, sizeof(int), compareSongIds);

	path = (*env)->GetStringUTFChars(env, lyricsPath, NULL);
	lyricsText = readFile(path, lyricsLength);
	(*env)->ReleaseStringUTFChars(env, lyricsPath, path);
	rest = lyricsText;
	while ((line = nextLine(&rest)) != NULL) {
		int id = findSong(atoi(nextField(&line)));
		if (id >= 0) {
			songs[id].lyric = line;
		}
	}

	free(favoritePath);
	path = (*env)->GetStringUTFChars(env, favoriteFile, NULL);
	favoritePath = strdup(path);
	(*env)->ReleaseStringUTFChars(env, favoriteFile, path);
	char *favorites = readFile(favoritePath, 0);
	rest = favorites;
	while ((line = nextLine(&rest)) != NULL) {
		int id = findSong(atoi(line));
		if (id >= 0) {
			songs[id].favorite = 1;
		}
	}
	free(favorites);
	doFilter("", 0);
}

JNIEXPORT void JNICALL Java_com_elverio_remote_JNI_ping(JNIEnv *env, jobject self, jobject activity) {
}

JNIEXPORT jboolean JNICALL Java_com_elverio_remote_JNI_checkConnect(JNIEnv *env, jobject self, jobject activity) {
	return songCount > 0 && songCount == announcedCount;
}

JNIEXPORT jint JNICALL Java_com_elverio_remote_JNI_getCount(JNIEnv *env, jobject self) {
	return filteredCount;
}

JNIEXPORT void JNICALL Java_com_elverio_remote_JNI_releaseData(JNIEnv *env, jobject self) {
	release();
}

JNIEXPORT void JNICALL Java_com_elverio_remote_JNI_filter(JNIEnv *env, jobject self, jstring key, jboolean isFavorite) {
	const char *chars = (*env)->GetStringUTFChars(env, key, NULL);
	doFilter(chars, isFavorite);
	(*env)->ReleaseStringUTFChars(env, key, chars);
}

JNIEXPORT jstring JNICALL Java_com_elverio_remote_JNI_getTitleByPosition(JNIEnv *env, jobject self, jint position) {
	Song *song = songByPosition(position);
	return text(env, song == NULL ? NULL : song->title);
}

JNIEXPORT jstring JNICALL Java_com_elverio_remote_JNI_getTitleById(JNIEnv *env, jobject self, jint id) {
	Song *song = songById(id);
	return text(env, song == NULL ? NULL : song->title);
}

JNIEXPORT jstring JNICALL Java_com_elverio_remote_JNI_getSingerByPosition(JNIEnv *env, jobject self, jint position) {
	Song *song = songByPosition(position);
	return text(env, song == NULL ? NULL : song->singer);
}

JNIEXPORT jstring JNICALL Java_com_elverio_remote_JNI_getSingerById(JNIEnv *env, jobject self, jint id) {
	Song *song = songById(id);
	return text(env, song == NULL ? NULL : song->singer);
}

JNIEXPORT jstring JNICALL Java_com_elverio_remote_JNI_getShortLyricByPosition(JNIEnv *env, jobject self, jint position) {
	Song *song = songByPosition(position);
	return text(env, song == NULL ? NULL : song->lyric);
}

JNIEXPORT jstring JNICALL Java_com_elverio_remote_JNI_getShortLyricById(JNIEnv *env, jobject self, jint id) {
	Song *song = songById(id);
	return text(env, song == NULL ? NULL : song->lyric);
}

JNIEXPORT jint JNICALL Java_com_elverio_remote_JNI_getSongIdByPosition(JNIEnv *env, jobject self, jint position) {
	Song *song = songByPosition(position);
	return song == NULL ? 0 : song->songId;
}

JNIEXPORT jint JNICALL Java_com_elverio_remote_JNI_getIdBySongId(JNIEnv *env, jobject self, jint songId) {
	return findSong(songId);
}

JNIEXPORT jboolean JNICALL Java_com_elverio_remote_JNI_isAudioByPosition(JNIEnv *env, jobject self, jint position) {
	Song *song = songByPosition(position);
	return song != NULL && song->audio;
}

JNIEXPORT jboolean JNICALL Java_com_elverio_remote_JNI_isAudioById(JNIEnv *env, jobject self, jint id) {
	Song *song = songById(id);
	return song != NULL && song->audio;
}

JNIEXPORT void JNICALL Java_com_elverio_remote_JNI_toneAndPicture(JNIEnv *env, jobject self, jint tone, jint overlay) {
}

JNIEXPORT jboolean JNICALL Java_com_elverio_remote_JNI_isFavoriteByPosition(JNIEnv *env, jobject self, jint position) {
	Song *song = songByPosition(position);
	return song != NULL && song->favorite;
}

JNIEXPORT jboolean JNICALL Java_com_elverio_remote_JNI_isFavoriteById(JNIEnv *env, jobject self, jint id) {
	Song *song = songById(id);
	return song != NULL && song->favorite;
}

JNIEXPORT void JNICALL Java_com_elverio_remote_JNI_addSongToFavorite(JNIEnv *env, jobject self, jint id) {
	Song *song = songById(id);
	if (song != NULL) {
		song->favorite = 1;
		writeFavorites();
	}
}

JNIEXPORT void JNICALL Java_com_elverio_remote_JNI_removeSongFromFavorite(JNIEnv *env, jobject self, jint id) {
	Song *song = songById(id);
	if (song != NULL) {
		song->favorite = 0;
		writeFavorites();
	}
}

JNIEXPORT jint JNICALL Java_com_elverio_remote_JNI_getFavoriteCount(JNIEnv *env, jobject self) {
	int count = 0;
	for (int i = 0; i < songCount; i++) {
		count += songs[i].favorite;
	}
	return count;
}
