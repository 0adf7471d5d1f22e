/*
 * Holds every view of the reader screen for direct access. Thirty views arrive as constructor
 * arguments; the other twenty-three are found under rootView by id while the constructor runs, so
 * each binding made costs those tree searches and needs the full view tree already in place.
 * Audio, bookmark, navigation, page, table-of-contents, toolbar and web views come from arguments,
 * and the top card and control-bar views from lookups. getRoot hands back rootView.
 */
package ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

import hk.obnelor.elibraryplusreader.presentation.reader.CustomWebView;

import androidx.viewbinding.ViewBinding;

import com.ralravik.eclass.R;

/**
 * Binding of elpr_fragment_reader: each field is the view of the same id (readiumContainer is held
 * as webContainer, topbar as toolbar), as ReaderBindingInflater looks them up.
 */
public final class ReaderBinding implements ViewBinding {
  /**
   * Root of the whole layout and the starting point of every findViewById in the constructor, so
   * it must be the inflated root, not a child view.
   */
  public final ConstraintLayout rootView;

  public final AppCompatImageButton audioPlayButton;

  public final AppCompatImageButton audioPopupButton;

  public final Slider audioProgressBar;

  public final TextView audioProgressTextView;

  public final MaterialCardView audioProgressView;

  public final TextView audioTotalLengthTextView;

  public final AppCompatImageView bookmarkImage;

  /**
   * A nested binding, not a view; its own views are reached through it.
   */
  public final BookmarkPaletteBinding bookmarkPalette;

  public final MaterialCardView bookmarkPaletteContainer;

  public final ConstraintLayout bottomBar;

  public final AppCompatImageButton glossaryPopupButton;

  public final AppCompatImageButton hideBarsButton;

  public final AppCompatImageButton leftNavButton;

  public final LinearLayout menuButtonsLayout;

  public final AppCompatImageButton moreButton;

  public final AppCompatImageButton onScreenAudioPlayButtonFirstPage;

  public final AppCompatImageButton onScreenAudioPlayButtonSecondPage;

  public final TextView onScreenPageTextFirstPage;

  public final TextView onScreenPageTextSecondPage;

  public final TextView pageInfoText;

  public final Slider pageSlider;

  public final FrameLayout webContainer;

  public final AppCompatImageButton rightNavButton;

  public final AppCompatImageView sampleLabelImageView;

  public final AppCompatImageButton showBarsButton;

  public final AppCompatImageButton tocButton;

  public final AppCompatImageView tocLoadingWheel;

  public final MaterialToolbar toolbar;

  public final CustomWebView webView;

  // Views of the reader's top card and control bars, looked up by id when the binding is made.
  public final AppCompatImageButton backButton;

  public final AppCompatImageView bookmarkIcon;

  public final ConstraintLayout bottomControlBar;

  public final Slider brightnessSlider;

  public final TextView chapterView;

  public final AppCompatImageView coverImage;

  public final AppCompatImageButton fontButton;

  public final TextView infoView;

  public final AppCompatImageView loadingImage;

  public final AppCompatImageButton nextButton;

  public final TextView pageNumberView;

  public final AppCompatImageButton prevButton;

  public final Slider progressSlider;

  public final FrameLayout readerContainer;

  public final AppCompatImageButton searchButton;

  public final AppCompatImageButton settingsButton;

  public final AppCompatImageButton shareButton;

  public final AppCompatImageButton themeButton;

  public final TextView timeView;

  public final TextView titleView;

  public final MaterialCardView topCard;

  public final AppCompatImageButton zoomInButton;

  public final AppCompatImageButton zoomOutButton;


  /**
   * Thirty arguments are stored strictly by position, in the order ReaderBindingInflater passes
   * them. The parameter names do not match the target fields; the field names are those of the
   * views' ids.
   */
  public ReaderBinding(
      ConstraintLayout rootView,
      AppCompatImageButton closeButton,
      AppCompatImageButton leftButton,
      Slider rightButton,
      TextView volumeButton,
      MaterialCardView bookmarkButton,
      TextView chapterButton,
      AppCompatImageView backButton,
      BookmarkPaletteBinding actionDeleteHighlights,
      MaterialCardView actionIncreaseFontSize,
      ConstraintLayout actionDecreaseFontSize,
      AppCompatImageButton adjustBrightnessIcon,
      AppCompatImageButton fontSizeIncreaseIcon,
      AppCompatImageButton fontSizeDecreaseIcon,
      LinearLayout seekBarLayout,
      AppCompatImageButton volumeDownButton,
      AppCompatImageButton volumeUpButton,
      AppCompatImageButton playPauseButton,
      TextView highlightEditText,
      TextView chapterTitle,
      TextView savedHighlightTitle,
      Slider progressBar,
      FrameLayout bookmarkModificationButton,
      AppCompatImageButton forwardButton,
      AppCompatImageView buttonFrameLayoutGroup,
      AppCompatImageButton increaseFontSize,
      AppCompatImageButton bookmarkModificationButtonIcon,
      AppCompatImageView saveChaptersButtonText,
      MaterialToolbar materialCardView,
      CustomWebView navigationBooksIcon) {
    // The first thirty fields are set straight from the arguments with no null check, so a view
    // passed in as null stays null here.
    this.rootView = rootView;
    this.audioPlayButton = closeButton;
    this.audioPopupButton = leftButton;
    this.audioProgressBar = rightButton;
    this.audioProgressTextView = volumeButton;
    this.audioProgressView = bookmarkButton;
    this.audioTotalLengthTextView = chapterButton;
    // The parameter named backButton goes to bookmarkImage; the backButton field is filled later
    // by lookup, never from this argument.
    this.bookmarkImage = backButton;
    // bookmarkPalette takes the ninth argument, a BookmarkPaletteBinding built beforehand, and
    // bookmarkPaletteContainer the tenth, a MaterialCardView.
    this.bookmarkPalette = actionDeleteHighlights;
    this.bookmarkPaletteContainer = actionIncreaseFontSize;
    this.bottomBar = actionDecreaseFontSize;
    this.glossaryPopupButton = adjustBrightnessIcon;
    this.hideBarsButton = fontSizeIncreaseIcon;
    this.leftNavButton = fontSizeDecreaseIcon;
    // menuButtonsLayout takes the fifteenth argument, the only LinearLayout among them.
    this.menuButtonsLayout = seekBarLayout;
    this.moreButton = volumeDownButton;
    this.onScreenAudioPlayButtonFirstPage = volumeUpButton;
    this.onScreenAudioPlayButtonSecondPage = playPauseButton;
    this.onScreenPageTextFirstPage = highlightEditText;
    this.onScreenPageTextSecondPage = chapterTitle;
    this.pageInfoText = savedHighlightTitle;
    this.pageSlider = progressBar;
    this.webContainer = bookmarkModificationButton;
    this.rightNavButton = forwardButton;
    this.sampleLabelImageView = buttonFrameLayoutGroup;
    this.showBarsButton = increaseFontSize;
    this.tocButton = bookmarkModificationButtonIcon;
    this.tocLoadingWheel = saveChaptersButtonText;
    // toolbar and webView take the last two arguments, the MaterialToolbar and the CustomWebView.
    this.toolbar = materialCardView;
    this.webView = navigationBooksIcon;
    // The remaining twenty-three views are searched for by id in rootView's tree. findViewById
    // returns null when no view has the id, and the result is cast to the field's type by
    // inference, so a view of another class fails with ClassCastException right here.
    this.backButton = rootView.findViewById(R.id.backButton);
    this.bookmarkIcon = rootView.findViewById(R.id.bookmarkIcon);
    // bottomControlBar is found by id, while bottomBar above comes from the eleventh argument.
    this.bottomControlBar = rootView.findViewById(R.id.bottomControlBar);
    this.brightnessSlider = rootView.findViewById(R.id.brightnessSlider);
    this.chapterView = rootView.findViewById(R.id.chapterView);
    this.coverImage = rootView.findViewById(R.id.coverImage);
    this.fontButton = rootView.findViewById(R.id.fontButton);
    this.infoView = rootView.findViewById(R.id.infoView);
    this.loadingImage = rootView.findViewById(R.id.loadingImage);
    this.nextButton = rootView.findViewById(R.id.nextButton);
    this.pageNumberView = rootView.findViewById(R.id.pageNumberView);
    this.prevButton = rootView.findViewById(R.id.prevButton);
    // progressSlider is found by id, while pageSlider above comes from the twenty-second argument.
    this.progressSlider = rootView.findViewById(R.id.progressSlider);
    // readerContainer is found by id, while webContainer above comes from the twenty-third
    // argument.
    this.readerContainer = rootView.findViewById(R.id.readerContainer);
    this.searchButton = rootView.findViewById(R.id.searchButton);
    this.settingsButton = rootView.findViewById(R.id.settingsButton);
    this.shareButton = rootView.findViewById(R.id.shareButton);
    this.themeButton = rootView.findViewById(R.id.themeButton);
    this.timeView = rootView.findViewById(R.id.timeView);
    // titleView is found by id; no argument supplies it.
    this.titleView = rootView.findViewById(R.id.titleView);
    this.topCard = rootView.findViewById(R.id.topCard);
    this.zoomInButton = rootView.findViewById(R.id.zoomInButton);
    this.zoomOutButton = rootView.findViewById(R.id.zoomOutButton);
  }

  @Override
  public ConstraintLayout getRoot() {
    // Returns the root narrowed to ConstraintLayout, which the ViewBinding contract allows since
    // it declares View, so callers get the layout type without a cast.
    return rootView;
  }

}
