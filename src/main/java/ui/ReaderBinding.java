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

import V1.a_2;

/**
 * Each field holds the type it declares, whatever its name suggests. For example, playButton is a
 * Slider, seekbarLayout is a DeleteHighlightsContinuation, and progressSlider is an image button.
 */
public final class ReaderBinding implements a_2 {
  public final ConstraintLayout rootView;

  public final AppCompatImageButton progressSlider;

  public final AppCompatImageButton volumeSlider;

  public final Slider playButton;

  public final TextView previousButton;

  public final MaterialCardView chapterList;

  public final TextView nextButton;

  public final AppCompatImageView bookCover;

  public final DeleteHighlightsContinuation seekbarLayout;

  public final MaterialCardView controlLayout;

  public final ConstraintLayout bookTitle;

  public final AppCompatImageButton bookmarkIcon;

  public final AppCompatImageButton settingsButton;

  public final AppCompatImageButton authorName;

  public final LinearLayout highlightsButton;

  public final AppCompatImageButton searchButton;

  public final AppCompatImageButton shareButton;

  public final AppCompatImageButton playPauseButton;

  public final TextView nextLabel;

  public final TextView remainingTime;

  public final TextView infoLabel;

  public final Slider durationSlider;

  public final FrameLayout controlsLayout;

  public final AppCompatImageButton homeButton;

  public final AppCompatImageView coverImage;

  public final AppCompatImageButton navButton;

  public final AppCompatImageButton progressIcon;

  public final AppCompatImageView headingImage;

  public final MaterialToolbar toolbar;

  public final CustomWebView webView;

  /**
   * Thirty arguments are stored strictly by position. The parameter names do not match the target
   * fields. For example, the 9th argument, actionDeleteHighlights, becomes seekbarLayout, and the
   * 23rd, bookmarkModificationButton, becomes controlsLayout. Only rootView and playPauseButton
   * keep their names.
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
      DeleteHighlightsContinuation actionDeleteHighlights,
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
    this.rootView = rootView;
    // Many neighbouring arguments share a type, such as the image buttons in positions 12 to 14
    // and 16 to 18. Swapping them still compiles but binds the wrong view, so keep call sites in
    // exact parameter order.
    this.progressSlider = closeButton;
    this.volumeSlider = leftButton;
    this.playButton = rightButton;
    this.previousButton = volumeButton;
    this.chapterList = bookmarkButton;
    this.nextButton = chapterButton;
    this.bookCover = backButton;
    this.seekbarLayout = actionDeleteHighlights;
    this.controlLayout = actionIncreaseFontSize;
    this.bookTitle = actionDecreaseFontSize;
    this.bookmarkIcon = adjustBrightnessIcon;
    this.settingsButton = fontSizeIncreaseIcon;
    this.authorName = fontSizeDecreaseIcon;
    this.highlightsButton = seekBarLayout;
    this.searchButton = volumeDownButton;
    this.shareButton = volumeUpButton;
    this.playPauseButton = playPauseButton;
    this.nextLabel = highlightEditText;
    this.remainingTime = chapterTitle;
    this.infoLabel = savedHighlightTitle;
    this.durationSlider = progressBar;
    this.controlsLayout = bookmarkModificationButton;
    this.homeButton = forwardButton;
    this.coverImage = buttonFrameLayoutGroup;
    this.navButton = increaseFontSize;
    this.progressIcon = bookmarkModificationButtonIcon;
    this.headingImage = saveChaptersButtonText;
    this.toolbar = materialCardView;
    this.webView = navigationBooksIcon;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

}
