package hk.obnelor.elibraryplusreader.presentation.reader

/** Pairs the theme value with the loading flag, as ReaderFlowCollector kind 4 reads them. */
class ThemeLoadingCombiner(private val arity: Int) : suspend (Int, Boolean) -> Pair<Int, Boolean> {
    override suspend fun invoke(theme: Int, isLoading: Boolean): Pair<Int, Boolean> = Pair(theme, isLoading)
}
