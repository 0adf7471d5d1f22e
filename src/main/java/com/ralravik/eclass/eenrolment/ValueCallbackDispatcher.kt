/*
 * Routes the text results of WebView.evaluateJavascript calls to one of several handlers, chosen
 * by the integer kind fixed at construction, with target holding the object that handler needs.
 * Kinds 2, 3 and 5 share a pattern: the literal "null" or empty text means no result, otherwise
 * the JSON string encoding is unwrapped, parsed with org.json and the fields handed to a typed
 * callback, with null reported when anything throws. The default branch uses the same unwrapping
 * to run a readiness check that reports a boolean. Kind 0 reloads a page, kind 1 schedules a logo
 * update script, and kind 4 injects a pinch-zoom script into the WebView. Each branch casts target
 * without a check, so the caller must pair every kind with a target of the matching type.
 */
package com.ralravik.eclass.eenrolment

import android.webkit.ValueCallback
import android.webkit.WebView
import app.bookinfo.BookInfoHtml
import hk.obnelor.elibraryplusreader.presentation.reader.ImageMarginCallback
import hk.obnelor.elibraryplusreader.presentation.reader.JsRunnable
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderActionCallback
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import hk.obnelor.elibraryplusreader.presentation.reader.ScriptInjectionAction
import hk.obnelor.elibraryplusreader.presentation.reader.VisibleWordsResult
import hk.obnelor.elibraryplusreader.presentation.reader.WebViewScripts
import reader.epub.ReaderTheme
import ui.ReaderBinding
import org.json.JSONObject

/**
 * [ValueCallback] for `WebView.evaluateJavascript` results, handing each result
 * to the [target] callback selected by [kind].
 */
class ValueCallbackDispatcher(
    val target: Any?,
    val kind: Int,
) : ValueCallback<String?> {
    /**
     * evaluateJavascript delivers the JSON encoding of the script's return value, so a JavaScript
     * string arrives wrapped in quotes with its inner quotes escaped, and a JavaScript null or
     * undefined arrives as the four-letter text "null".
     */
    override fun onReceiveValue(value: String?) {
        // Dispatch depends only on kind. Any value other than 0 to 5 falls to the readiness check
        // at the end, which expects a ReaderActionCallback target.
        when (kind) {
            // Kind 0 expects an EEnrolmentFragment target and acts only on a Kotlin null. Any
            // non-null text, including "null", leaves the page as it is.
            0 -> {
                val result = value as String?
                val fragment = target as EEnrolmentFragment
                // A null result means the script did not run; load the page directly.
                if (result == null) {
                    // mUrl may itself be null, and then nothing is loaded and there is no other
                    // fallback.
                    val pageUrl = fragment.mUrl
                    if (pageUrl != null) {
                        // Loads into the fragment's own mWebView, so this branch relies on the
                        // fragment still holding that view when the result arrives.
                        fragment.mWebView.loadUrl(pageUrl)
                    }
                }
            }
            // Kind 1 expects a ReaderFragment target and turns the injection result into a
            // follow-up script.
            1 -> {
                // The raw result is stored before the script is built, and createLogoUpdateScript reads from
                // the same BookInfoHtml helper.
                BookInfoHtml.handleInjectionResult(value as String?)
                val fragment = target as ReaderFragment
                // Only ReaderTheme.DARK counts as dark. Every other theme is passed as false.
                val theme = fragment.buildReaderSettings().theme
                // requireContext throws when the fragment is not attached, so this branch assumes
                // the fragment is still attached when the result comes back.
                val context = fragment.requireContext()
                val script = BookInfoHtml.createLogoUpdateScript(context, theme == ReaderTheme.DARK)
                // An empty script means there is nothing to update, so no runnable is posted.
                if (script.length > 0) {
                    // The binding is force-unwrapped, so it must be non-null here. The runnable is
                    // posted on its webView with a 100 ms delay and the fixed argument 3 for
                    // JsRunnable.
                    val binding = fragment.binding
                    (binding!! as ReaderBinding).webView.postDelayed(JsRunnable(fragment, script, 3), 100L)
                }
            }
            // Kind 2 expects a ScriptInjectionAction and reports the document href found by the
            // script. The cast sits outside the try, so a target of another type throws instead of
            // reaching the callback.
            2 -> {
                val callback = target as ScriptInjectionAction
                val result = value as String?
                try {
                    // The text "null", from a JavaScript null or undefined, skips parsing and
                    // falls through to the null callback below.
                    if (result != "null") {
                        // A Kotlin null value fails the non-null assertion here and is caught
                        // below, which gives the same null callback. Empty text also ends at the
                        // null callback.
                        if (result!!.length > 0) {
                            // Unwraps the JSON string encoding by removing one leading and one
                            // trailing quote and turning each \" into a plain quote. For example
                            // "{\"docHref\":\"ch1.xhtml\"}" becomes {"docHref":"ch1.xhtml"}. Other
                            // escapes are left untouched.
                            val json = result.removePrefix("\"").removeSuffix("\"").replace("\\\"", "\"")
                            // A missing docHref gives the empty string, not null. Text that is not
                            // a JSON object makes the JSONObject constructor throw, and the catch
                            // turns that into null.
                            callback.invoke(JSONObject(json).optString("docHref", ""))
                            // The early return keeps the null callback below limited to results
                            // that were not parsed.
                            return
                        }
                    }
                    callback.invoke(null)
                } catch (e: Exception) {
                    // Any exception, whether from the assertion, the parser or the callback, ends
                    // here. If the callback call inside the try throws, the callback is invoked a
                    // second time with null.
                    callback.invoke(null)
                }
            }
            // Kind 3 expects an ImageMarginCallback and reports two image heights as nullable
            // floats. As in kind 2, the cast is outside the try.
            3 -> {
                val callback = target as ImageMarginCallback
                val result = value as String?
                try {
                    if (result != "null") {
                        // A Kotlin null fails this assertion and reaches the catch, so both
                        // heights come back null.
                        if (result!!.length > 0) {
                            // Uses the same quote unwrapping as kind 2 and does not touch
                            // backslashes.
                            val json = JSONObject(
                                result.removePrefix("\"").removeSuffix("\"").replace("\\\"", "\"")
                            )
                            // isNull is true both for a missing key and for an explicit JSON null,
                            // and either case gives a null height. A number such as 240 is read as
                            // a double and narrowed to 240.0f. A non-numeric value makes getDouble
                            // throw, and then both heights become null through the catch.
                            callback.invoke(
                                if (json.isNull("image1Height")) null else json.getDouble("image1Height").toFloat(),
                                if (json.isNull("image2Height")) null else json.getDouble("image2Height").toFloat()
                            )
                            return
                        }
                    }
                    // Reached for "null" or empty text, and both heights are reported as null.
                    callback.invoke(null, null)
                } catch (e: Exception) {
                    callback.invoke(null, null)
                }
            }
            // Kind 4 expects the WebView itself as target and uses the result only as a flag. The
            // script is sent with a null callback, so its own result is dropped. Inside the script
            // a pinch sets the scale to the scale at pinch start times the current finger distance
            // over the starting distance, clamped to 1 to 3. For example, fingers moving from 100
            // px to 150 px apart at scale 1 give 1.5. One-finger panning works only while the
            // scale is above 1 and no pinch is in progress.
            4 -> {
                // Inject the pinch-zoom handler when the page reports it is not set up yet
                val result = value as? String
                // The match is case-sensitive and may occur anywhere in the text, so the quoted
                // JSON string still matches. The script writes translate-then-scale transforms to
                // its cached column elements and keeps the pan in bounds. At scale 2, with a zero
                // origin and 400 px content in a 400 px window, the x translation is held between
                // -400 and 0. It also sets window.__ZOOM_RESET, window.__ZOOM_GET_STATE and
                // window.__ZOOM_INITIALIZED.
                if (result != null && result.contains("NEED_INIT", false)) {
                    (target as WebView).evaluateJavascript(
                        """
(function() {
    // Configuration
    const MIN_SCALE = 1.0;
    const MAX_SCALE = 3.0;
    const INITIAL_SCALE = 1.0;
    
    // State variables
    let currentScale = INITIAL_SCALE;
    let lastScale = INITIAL_SCALE;
    let lastTouchDistance = 0;
    let lastTouchCenter = { x: 0, y: 0 };
    let lastPan = { x: 0, y: 0 };
    let isZooming = false;
    let isPanning = false;
    let zoomOrigin = { x: 0, y: 0 };
    let lastAppliedScale = INITIAL_SCALE; // tracks incremental scale during a pinch
    let lastSingleTouchPos = { x: 0, y: 0 }; // for single finger panning
    
    // Get the target element (prefer device-container, fallback to body)
    let targetElement = document.querySelector('.device-container') || document.body;
    
    // Get all column elements for CSS Column layout support (cached)
    let __ZOOM_COLUMN_ELEMENTS = null;
    function getAllColumnElements() {
        if (__ZOOM_COLUMN_ELEMENTS) return __ZOOM_COLUMN_ELEMENTS;
        const elements = [];
        // Find elements with CSS columns
        const columnElements = document.querySelectorAll('*');
        columnElements.forEach(el => {
            const style = window.getComputedStyle(el);
            if (style.columnCount !== 'auto' || style.columnWidth !== 'auto') {
                elements.push(el);
            }
        });
        // Also include common Readium elements
        const readiumElements = document.querySelectorAll('.readium-page, .page, [class*="page"], [class*="column"]');
        readiumElements.forEach(el => {
            if (!elements.includes(el)) {
                elements.push(el);
            }
        });
        // If no specific column elements found, use the target element
        if (elements.length === 0) {
            elements.push(targetElement);
        }
        __ZOOM_COLUMN_ELEMENTS = elements;
        return __ZOOM_COLUMN_ELEMENTS;
    }
    function invalidateColumnElementsCache() { __ZOOM_COLUMN_ELEMENTS = null; }
    window.addEventListener('resize', invalidateColumnElementsCache);
    
    // Resolve CSS var --RS__viewportWidth (defined on <html>) to a pixel number
    function getViewportWidthVarPx() {
        try {
            const cs = getComputedStyle(document.documentElement);
            const raw = cs.getPropertyValue('--RS__viewportWidth').trim();
            if (!raw) return 0;
            // Attempt to evaluate calc() or plain px values
            // Create a temporary element to resolve calc() to pixels
            const probe = document.createElement('div');
            probe.style.position = 'absolute';
            probe.style.visibility = 'hidden';
            probe.style.width = raw; // may be like 'calc(1600px / 2)' or '800px'
            document.body.appendChild(probe);
            const px = probe.getBoundingClientRect().width;
            document.body.removeChild(probe);
            return isFinite(px) ? px : 0;
        } catch (e) {
            return 0;
        }
    }
    
    // Cache the initial column index
    let __ZOOM_INITIAL_COLUMN_INDEX = 0;
    let __ZOOM_INIT_CAPTURED = false;
    function captureInitialMetricsIfNeeded() {
        if (__ZOOM_INIT_CAPTURED) return;
        __ZOOM_INITIAL_VPW_PX = getViewportWidthVarPx();
        if (!__ZOOM_INITIAL_VPW_PX) {
            const fallbackRect = targetElement.getBoundingClientRect();
            __ZOOM_INITIAL_VPW_PX = Math.abs(fallbackRect.width) || window.innerWidth;
        }
        const rectInit = targetElement.getBoundingClientRect();
        __ZOOM_INITIAL_COLUMN_INDEX = calculateColumnIndex(rectInit, __ZOOM_INITIAL_VPW_PX);
        __ZOOM_INIT_CAPTURED = true;
    }
    function getInitialColumnIndex() {
        return __ZOOM_INITIAL_COLUMN_INDEX;
    }

    function calculateColumnIndex(rect, vpw) {
        if (!vpw) return 0;
        return Math.round(-rect.left / vpw);
    }

    function resolveColumnLeft(rect, vpw, columnIndex) {
        if (!vpw) return rect.left;
        return rect.left + vpw * columnIndex;
    }
    
    
    
    // Cache the initial viewport width var in px (computed before any transform side-effects)
    let __ZOOM_INITIAL_VPW_PX = 0;
    
    // Set initial viewport
    function setViewportScale(scale) {
        var meta = document.querySelector('meta[name=viewport]');
        if (!meta) {
            meta = document.createElement('meta');
            meta.name = 'viewport';
            document.head.appendChild(meta);
        }
        meta.content = 'width=device-width, initial-scale=' + scale + ', maximum-scale=3, minimum-scale=1, user-scalable=no';
    }
    
    // Apply transform to all column elements
    function applyTransform(scale, translateX, translateY, originX = 0, originY = 0) {
        captureInitialMetricsIfNeeded();
        // Apply translate after scale so translation is not scaled
        // Note: CSS applies transforms right-to-left, so 'translate(...) scale(...)'
        // results in scale first, then translate (desired here).
        const transform = 'translate(' + translateX + 'px, ' + translateY + 'px) scale(' + scale + ')';
        const vpw = __ZOOM_INITIAL_VPW_PX;
        const initialColumn = getInitialColumnIndex();
        const updatedX = originX + vpw * initialColumn;
        const transformOrigin = updatedX + 'px ' + originY + 'px';
        
        // Apply transform to all column elements
        const elements = getAllColumnElements();
        const filteredElements = elements.filter(element => element !== document.body);
        filteredElements.forEach(element => {
            element.style.transform = transform;
            element.style.transformOrigin = transformOrigin;
        });
        
        
    }
    
    // Calculate distance between two touch points
    function getTouchDistance(touches) {
        if (touches.length < 2) return 0;
        const dx = touches[0].clientX - touches[1].clientX;
        const dy = touches[0].clientY - touches[1].clientY;
        return Math.sqrt(dx * dx + dy * dy);
    }
    
    // Calculate center point between two touches
    function getTouchCenter(touches) {
        if (touches.length < 2) return { x: 0, y: 0 };
        return {
            x: (touches[0].clientX + touches[1].clientX) / 2,
            y: (touches[0].clientY + touches[1].clientY) / 2
        };
    }
    
    // Constrain scale within bounds
    function constrainScale(scale) {
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
    }
    
    // Constrain pan to keep content visible
    function constrainPan(panX, panY, scale, originX, originY) {
        // Calculate total dimensions of all column elements
        const elements = getAllColumnElements();
        let totalWidth = 0;
        let totalHeight = 0;
        
        elements.forEach(element => {
            const rect = element.getBoundingClientRect();
            totalWidth = Math.max(totalWidth, rect.width);
            totalHeight = Math.max(totalHeight, rect.height);
        });
        
        // Use total dimensions to avoid double-scaling
        const naturalWidth = totalWidth || targetElement.offsetWidth;
        const naturalHeight = totalHeight || targetElement.offsetHeight;
        const containerWidth = window.innerWidth;
        const containerHeight = window.innerHeight;

        const scaledWidth = naturalWidth * scale;
        const scaledHeight = naturalHeight * scale;

        // Compute allowable translate ranges so the content always covers the viewport
        // Derivation (with transform: translate(tx, ty) scale(s)):
        // left = -originX * (scale - 1) + tx
        // top  = -originY * (scale - 1) + ty
        // right  = left + scaledWidth
        // bottom = top  + scaledHeight
        // Constrain: left <= 0 and right >= containerWidth; same for vertical
        const maxTx = originX * (scale - 1);
        const minTx = containerWidth - scaledWidth + originX * (scale - 1);
        const maxTy = originY * (scale - 1);
        const minTy = containerHeight - scaledHeight + originY * (scale - 1);

        let clampedX = panX;
        let clampedY = panY;

        // If content smaller than container, fix translation to center it
        if (scaledWidth <= containerWidth) {
            clampedX = (containerWidth - scaledWidth) / 2 + originX * (scale - 1);
        } else {
            clampedX = Math.max(minTx, Math.min(maxTx, panX));
        }

        if (scaledHeight <= containerHeight) {
            // Anchor to top edge to avoid large jump when zoom starts
            clampedY = maxTy; // keeps top at 0
        } else {
            clampedY = Math.max(minTy, Math.min(maxTy, panY));
        }

        return { x: clampedX, y: clampedY };
    }
    
    // Reset to initial state
    function resetZoom() {
        currentScale = INITIAL_SCALE;
        lastScale = INITIAL_SCALE;
        lastAppliedScale = INITIAL_SCALE;
        lastPan = { x: 0, y: 0 };
        zoomOrigin = { x: 0, y: 0 };
        applyTransform(currentScale, lastPan.x, lastPan.y, 0, 0);
    }
    
    // Setup event listeners for all column elements
    function setupEventListeners() {
        const elements = getAllColumnElements();
        elements.forEach(element => {
            // Remove existing listeners to avoid duplicates
            element.removeEventListener('touchstart', handleTouchStart);
            element.removeEventListener('touchmove', handleTouchMove);
            element.removeEventListener('touchend', handleTouchEnd);
            
            // Add new listeners
            element.addEventListener('touchstart', handleTouchStart, { passive: false });
            element.addEventListener('touchmove', handleTouchMove, { passive: false });
            element.addEventListener('touchend', handleTouchEnd, { passive: false });
        });
    }
    
    // Touch event handlers
    function handleTouchStart(e) {
        // Ensure initial metrics are captured before any gesture-driven transforms
        captureInitialMetricsIfNeeded();
        
        if (e.touches.length === 2) {
            // We will handle pinch; prevent default to avoid native scrolling/zoom
            e.preventDefault();
            
            // Check if we're already in zoom mode (second finger put back)
            // or starting fresh zoom gesture
            if (isZooming) {
                // Already zooming - user put second finger back
                // Keep existing origin, just update distances for new pinch
                lastTouchDistance = getTouchDistance(e.touches);
                lastTouchCenter = getTouchCenter(e.touches);
                lastScale = currentScale;
                lastAppliedScale = currentScale;
            } else {
                // Starting zoom gesture
                isZooming = true;
                isPanning = false;
                lastTouchDistance = getTouchDistance(e.touches);
                lastTouchCenter = getTouchCenter(e.touches);
                lastScale = currentScale;
                lastAppliedScale = currentScale;
                
                // Only set new origin if at 1x scale, otherwise reuse existing origin
                if (currentScale === INITIAL_SCALE) {
                    // Set zoom origin to the center of the pinch gesture
                    const rect = targetElement.getBoundingClientRect();
                    const vpw = __ZOOM_INITIAL_VPW_PX || getViewportWidthVarPx() || Math.abs(rect.width) || window.innerWidth;
                    if (!__ZOOM_INITIAL_VPW_PX && vpw) {
                        __ZOOM_INITIAL_VPW_PX = vpw;
                    }
                    const activeColumnIndex = calculateColumnIndex(rect, vpw);
                    __ZOOM_INITIAL_COLUMN_INDEX = activeColumnIndex;
                    const columnLeft = resolveColumnLeft(rect, vpw, activeColumnIndex);
                    zoomOrigin.x = lastTouchCenter.x - columnLeft;
                    zoomOrigin.y = lastTouchCenter.y - rect.top;
                }
            }
        } else if (e.touches.length === 1) {
            // Single finger touch
            const touch = e.touches[0];
            
            // Only enable panning if not in zoom mode (i.e., zoom gesture has fully ended)
            if (!isZooming) {
                // Start panning only if zoomed in and not already panning
                if (currentScale > INITIAL_SCALE && !isPanning) {
                    isPanning = true;
                    lastSingleTouchPos = { x: touch.clientX, y: touch.clientY };
                } else if (isPanning) {
                    // Update position if already panning
                    lastSingleTouchPos = { x: touch.clientX, y: touch.clientY };
                }
            } else {
                // In zoom mode with one finger - just track position, don't pan
                lastSingleTouchPos = { x: touch.clientX, y: touch.clientY };
            }
        }
    }
    
    function handleTouchMove(e) {
        if (e.touches.length === 2 && isZooming) {
            e.preventDefault();
            
            // Handle pinch zoom
            const currentDistance = getTouchDistance(e.touches);
            if (lastTouchDistance > 0) {
                const scaleChange = currentDistance / lastTouchDistance;
                const newScale = constrainScale(lastScale * scaleChange);
                const prevScale = lastAppliedScale;
                const r = newScale / prevScale;
                currentScale = newScale;

                // Keep the gesture center anchored in viewport coordinates
                const currentCenter = getTouchCenter(e.touches);
                const newTx = currentCenter.x - (currentCenter.x - (lastPan.x - zoomOrigin.x * (prevScale - 1))) * r + zoomOrigin.x * (newScale - 1);
                const newTy = currentCenter.y - (currentCenter.y - (lastPan.y - zoomOrigin.y * (prevScale - 1))) * r + zoomOrigin.y * (newScale - 1);

                const constrainedPan = constrainPan(
                    newTx,
                    newTy,
                    currentScale,
                    zoomOrigin.x,
                    zoomOrigin.y
                );

                applyTransform(currentScale, constrainedPan.x, constrainedPan.y, zoomOrigin.x, zoomOrigin.y);
                lastPan = constrainedPan;
                lastAppliedScale = currentScale;
                lastTouchCenter = currentCenter;
            }
        } else if (e.touches.length === 1 && isPanning && currentScale > INITIAL_SCALE) {
            e.preventDefault();
            // Handle single finger panning when zoomed in
            const touch = e.touches[0];
            const deltaX = touch.clientX - lastSingleTouchPos.x;
            const deltaY = touch.clientY - lastSingleTouchPos.y;
            
            const newPanX = lastPan.x + deltaX;
            const newPanY = lastPan.y + deltaY;
            
            const constrainedPan = constrainPan(
                newPanX,
                newPanY,
                currentScale,
                zoomOrigin.x,
                zoomOrigin.y
            );
            
            // Update origin in opposite direction of panning
            // When content moves right, origin should move left relative to content
            const actualDeltaX = constrainedPan.x - lastPan.x;
            const actualDeltaY = constrainedPan.y - lastPan.y;
            zoomOrigin.x -= actualDeltaX;
            zoomOrigin.y -= actualDeltaY;
            
            applyTransform(currentScale, constrainedPan.x, constrainedPan.y, zoomOrigin.x, zoomOrigin.y);
            lastPan = constrainedPan;
            lastSingleTouchPos = { x: touch.clientX, y: touch.clientY };
        }
    }
    
    function handleTouchEnd(e) {
        // Only prevent default if we actually processed a gesture
        const shouldPrevent = isZooming || isPanning;
        if (shouldPrevent) {
            e.preventDefault();
        }

        // When fingers are lifted, keep the current zoom state (no auto-reset)
        if (e.touches.length === 0) {
            // All fingers lifted - end the gesture but maintain zoom level
            isZooming = false;
            isPanning = false;
            lastTouchDistance = 0;
        } else if (e.touches.length === 1 && isZooming) {
            // One finger lifted during zoom - KEEP zoom state and origin
            // so user can seamlessly put second finger back
            lastTouchDistance = 0; // Reset distance for next pinch calculation
            
            // Update single touch position to track the remaining finger
            const touch = e.touches[0];
            lastSingleTouchPos = { x: touch.clientX, y: touch.clientY };
            
            // Keep isZooming=true so origin is preserved
            // Don't switch to panning mode - stay in zoom mode
        }
    }
    
    // Initialize
    captureInitialMetricsIfNeeded();
    setViewportScale(INITIAL_SCALE);
    applyTransform(currentScale, lastPan.x, lastPan.y, 0, 0);
    setupEventListeners();
    
    // Expose reset function to window for external calls
    window.__ZOOM_RESET = function() {
        resetZoom();
    };
    
    // Expose state getter to allow external code to check zoom state
    window.__ZOOM_GET_STATE = function() {
        return {
            isZooming: isZooming,
            isPanning: isPanning,
            currentScale: currentScale,
            lastScale: lastScale,
            lastAppliedScale: lastAppliedScale
        };
    };
    
    window.__ZOOM_INITIALIZED = true;
})();
                    """.trimIndent(), null)
                }
            }
            // Kind 5 expects a ReaderActionCallback and reports the first and last visible words.
            // The cast is outside the try, as in kinds 2 and 3.
            5 -> {
                val callback = target as ReaderActionCallback
                val result = value as String?
                try {
                    if (result != "null") {
                        // A Kotlin null fails this assertion and is caught below, which gives a
                        // null callback. Empty text gives null as well.
                        if (result!!.length > 0) {
                            // Besides the quote unwrapping, doubled backslashes are collapsed
                            // after the quotes are handled. An encoded "{\"w\":\"a\\nb\"}"
                            // therefore becomes {"w":"a\nb"}, and the parser reads a newline.
                            val json = JSONObject(
                                result.removePrefix("\"").removeSuffix("\"")
                                    .replace("\\\"", "\"").replace("\\\\", "\\")
                            )
                            // optJSONObject returns null when the key is missing or does not hold
                            // an object. Whatever parseVisibleWordInfo makes of that is passed on
                            // unchanged.
                            val first = WebViewScripts.parseVisibleWordInfo(json.optJSONObject("firstVisibleWord"))
                            val last = WebViewScripts.parseVisibleWordInfo(json.optJSONObject("lastVisibleWord"))
                            // The two parsed values are combined into one VisibleWordsResult for a
                            // single callback.
                            callback.invoke(VisibleWordsResult(first, last))
                            return
                        }
                    }
                    // Reached for "null" or empty text, and no words are reported.
                    callback.invoke(null)
                } catch (e: Exception) {
                    // A parse failure, or a throw from the parser helpers or the callback, ends in
                    // a null callback. If the callback itself threw, this is its second
                    // invocation.
                    callback.invoke(null)
                }
            }
            else -> {
                // The default branch is a readiness check whose callback receives a boolean rather
                // than null. The target cast on the next line comes before the try, so a wrong
                // target type is not caught.
                val result = value as String?
                val callback = target as ReaderActionCallback
                try {
                    // A Kotlin null and the text "null" both count as not ready without any
                    // parsing. Empty text is not excluded here, so JSONObject throws on it and it
                    // lands in the catch.
                    if (result != null && result != "null") {
                        val json = JSONObject(
                            result.removePrefix("\"").removeSuffix("\"").replace("\\\"", "\"")
                        )
                        // Each flag defaults to false and the length defaults to 0 when the key is
                        // missing or cannot be converted. An object lacking any of these keys
                        // therefore reports not ready.
                        val hasDocument = json.optBoolean("hasDocument", false)
                        val hasBody = json.optBoolean("hasBody", false)
                        val hasContent = json.optBoolean("hasContent", false)
                        val bodyTextLength = json.optInt("bodyTextLength", 0)
                        // All four conditions must hold. With all three flags true, a
                        // bodyTextLength of 0 gives false, while a bodyTextLength of 12 gives
                        // true.
                        if (hasDocument && hasBody && hasContent && bodyTextLength > 0) {
                            callback.invoke(true)
                        } else {
                            callback.invoke(false)
                        }
                    } else {
                        // A null or "null" result reports not ready.
                        callback.invoke(false)
                    }
                } catch (e: Exception) {
                    // An unparsable result is treated as ready
                    callback.invoke(true)
                }
            }
        }
    }
}
