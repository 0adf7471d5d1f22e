package app.glossary;

import io.realm.RealmObject;

/**
 * Realm row of one glossary term of a book (see vocabulary.GlossaryTerm); the part of speech is
 * kept by enum name.
 */
public class GlossaryEntity extends RealmObject {

    public String id;

    public int bookId;

    public String chapterId;

    public String chapterTitle;

    public String term;

    public String wording;

    public String partOfSpeech;

    public String definition;

    public String read;

    public GlossaryEntity() {
        id = "";
        chapterId = "";
        chapterTitle = "";
        term = "";
        wording = "";
        partOfSpeech = "NOUN";
        definition = "";
        read = "";
    }
}
