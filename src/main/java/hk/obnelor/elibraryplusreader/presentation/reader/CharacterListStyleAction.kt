/*
 * Applies the font size scale to a WebView and then injects JavaScript chosen by the current
 * reader theme. Under the dark theme the script puts a white backing behind images with the
 * characterlist class. Under any other theme it strips those additions again, so a theme switch in
 * either direction leaves the page consistent. ReaderStateCollector passes it to
 * ReaderFragment.forEachWebView each time settings are emitted in text mode.
 */
package hk.obnelor.elibraryplusreader.presentation.reader

import android.webkit.WebView
import com.ralravik.eclass.incentiveScheme2.DoubleTapHtmlCallback
import reader.epub.ReaderTheme

/**
 * Implementing the function type lets an instance be passed where a WebView callback is expected.
 * It holds no state beyond its two constructor values, so one instance can be applied to several
 * WebViews.
 */
class CharacterListStyleAction(
    private val fontSizeScale: Float,
    private val readerFragment: ReaderFragment
) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        // The font override runs before the theme script in both branches, so a font change takes
        // effect even when the theme is unchanged.
        WebViewScripts.setFontSizeOverride(webView, fontSizeScale)

        // The theme is read from the fragment on each call rather than passed in, so it reflects
        // the settings at the moment the action runs.
        val isDarkTheme = readerFragment.buildReaderSettings().theme == ReaderTheme.DARK
        // The dark branch wraps each characterlist image in a relatively positioned container. It
        // appends an absolutely positioned white block at z-index -1, sized to the image's
        // rendered width, so the image shows on white while the page is dark. An image whose
        // parent is already a container is skipped, which keeps the DOMContentLoaded run, the 500
        // ms re-run and later calls from wrapping it twice. The other branch removes the matching
        // style elements, moves each image back before its container, and deletes the containers
        // and any leftover background blocks.
        val script = if (isDarkTheme) {
            """
            // Add CSS styles
            var characterlistStyle = document.createElement('style');
            characterlistStyle.innerHTML = `
            .characterlist-container {
                position: relative !important;
                display: inline-block !important;
                vertical-align: top !important;
            }
            .characterlist-background,
            html .characterlist-background,
            body .characterlist-background,
            div .characterlist-background,
            p .characterlist-background,
            :root .characterlist-background,
            :root[style*="--USER__backgroundColor"] .characterlist-background {
                position: absolute !important;
                top: 0 !important;
                left: 0 !important;
                right: 0 !important;
                bottom: 0 !important;
                background-color: white !important;
                z-index: -1 !important;
            }
            `;
            document.head.appendChild(characterlistStyle);

            // Function to add white backgrounds to characterlist images
            function addCharacterlistBackgrounds() {
                var characterlistImages = document.querySelectorAll('img.characterlist');
                
                characterlistImages.forEach(function(img, index) {
                    // Skip if already processed
                    if (img.parentElement.classList.contains('characterlist-container')) {
                        return;
                    }
                    
                    // Create a container div
                    var container = document.createElement('div');
                    container.className = 'characterlist-container';
                    
                    // Insert container before the image
                    img.parentNode.insertBefore(container, img);
                    
                    // Move image into container
                    container.appendChild(img);
                    
                    // Wait for image to load to get its dimensions
                    if (img.complete) {
                        addBackground();
                    } else {
                        img.onload = addBackground;
                    }
                    
                    function addBackground() {
                        // Create white background element
                        var background = document.createElement('div');
                        background.className = 'characterlist-background';
                        background.style.width = img.offsetWidth + 'px';
                        
                        // Insert background after the image
                        container.appendChild(background);
                    }
                });
            }

            // Run when DOM is ready
            if (document.readyState === 'loading') {
                document.addEventListener('DOMContentLoaded', addCharacterlistBackgrounds);
            } else {
                addCharacterlistBackgrounds();
            }

            // Also run after a short delay to catch any dynamically loaded content
            setTimeout(function() {
                addCharacterlistBackgrounds();
            }, 500);
            """.trimIndent()
        } else {
            """
            // Remove existing characterlist styles
            var existingStyles = document.querySelectorAll('style');
            existingStyles.forEach(function(style) {
                if (style.innerHTML && style.innerHTML.includes('characterlist-container')) {
                    style.remove();
                }
            });

            // Remove existing characterlist containers and backgrounds
            var characterlistContainers = document.querySelectorAll('.characterlist-container');
            characterlistContainers.forEach(function(container) {
                var img = container.querySelector('img.characterlist');
                if (img) {
                    // Move image back to its original position
                    container.parentNode.insertBefore(img, container);
                    container.remove();
                }
            });

            // Remove any remaining background elements
            var backgroundElements = document.querySelectorAll('.characterlist-background');
            backgroundElements.forEach(function(bg) {
                bg.remove();
            });
            """.trimIndent()
        }

        webView.evaluateJavascript(script, DoubleTapHtmlCallback(1))
    }
}
