/*
 * Parses an EPUB file into a ParseResult on a coroutine. It opens the file as a zip, reads the OPF
 * package document and its directory, and builds the Book metadata. It then splits the content
 * into chapters and pages, by the table of contents for text books or by the spine otherwise,
 * collects glossary entries and stores the page count on the book. The body never suspends, and
 * any exception, checked ones included, is rethrown to the coroutine's caller.
 */
package app.bookinfo;

import android.content.Context;

import app.book2.Book;

import hk.obnelor.elibraryplusreader.utils.EpubBookParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import kotlinx.coroutines.CoroutineScope;

import reader.epub.BookType;

public final class BookParseCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2 {
    public final File file;
    public final Context context;
    public final EpubBookParser parser;

    public BookParseCoroutine(File file, EpubBookParser parser, Context context, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.file = file;
        this.parser = parser;
        this.context = context;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        EpubBookParser parser = this.parser;
        Context context = this.context;
        return new BookParseCoroutine(this.file, parser, context, continuation);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Builds a new instance for the given continuation and runs its body at once, with Unit as
        // the prior result.
        return ((BookParseCoroutine) create((CoroutineScope) p1, (kotlin.coroutines.Continuation) p2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        try {
            kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
            // A failure carried in the resumed result is thrown here before any file is opened.
            kotlin.ResultKt.throwOnFailure($result);
            // try-with-resources closes the zip once the ParseResult is built or when any step
            // throws.
            try (ZipFile zipFile = new ZipFile(file)) {
                // The pair's first item is the parsed OPF document, the second its directory
                // inside the zip; later steps use that directory to resolve paths relative to the
                // OPF.
                kotlin.Pair documentResult = EpubBookParser.parseOpfDocument(parser, zipFile);
                Na.h_2 opfDocument = (Na.h_2) documentResult.a;
                String opfDirectory = (String) documentResult.b;
                EpubBookParser.logOpfStructure(parser, opfDocument);
                Book book = EpubBookParser.buildBookInfo(parser, context, zipFile, opfDocument, opfDirectory);
                timber.log.Timber.Forest logger = timber.log.Timber.Forest;
                logger.d("Book parsed: " + book.title);
                kotlin.Triple chaptersAndPages;
                // Text books are split by the TOC, whose third item reports whether the TOC
                // structure was used; other types take chapters in spine order, paginate each one,
                // and set that flag to false.
                if (book.bookType == BookType.TEXT) {
                    chaptersAndPages = EpubBookParser.parseTextBookByToc(parser, zipFile, opfDocument, opfDirectory, book.book);
                } else {
                    ArrayList spineChapters = EpubBookParser.parseSpineChapters(zipFile, opfDocument, opfDirectory, book.book);
                    ArrayList spinePages = EpubBookParser.paginateChapters(zipFile, spineChapters);
                    chaptersAndPages = new kotlin.Triple(spineChapters, spinePages, Boolean.FALSE);
                }
                List chapters = (List) chaptersAndPages.a;
                List pages = (List) chaptersAndPages.b;
                boolean usedTocStructure = ((Boolean) chaptersAndPages.c).booleanValue();
                EpubBookParser.logChapterStructure(parser, chapters);
                EpubBookParser.logPageStructure(parser, pages);
                ArrayList glossaries = EpubBookParser.extractGlossaries(parser, zipFile, chapters, book.book);
                logger.d("Parsed " + glossaries.size() + " glossary entries");
                // The page count is the number of pages produced, e.g. three chapters paginated
                // into 42 pages give 42.
                book.total_pages = pages.size();
                // The metadata keeps the OPF directory and the TOC flag found above, so later code
                // knows how the chapters were derived.
                return new ParseResult(book, chapters, pages, glossaries, null, new ParseMetadata(opfDirectory, 4, usedTocStructure));
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast never fails and the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(th), since the
        // method never returns.
        throw (T) thrown;
    }
}
