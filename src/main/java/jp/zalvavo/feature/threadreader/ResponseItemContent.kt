/*
 * Composes one row of a lazy response list by taking the item at the given index as a ResponseUi.
 * In order it may place a previous-position marker, an unread marker, the response card and a
 * second previous-position marker, each only when the row's response number or NG state matches.
 * Each layout callback and card handler is kept in a remembered slot and is rebuilt only when the
 * inputs compared for it change. The MutableState fields are handed to those handlers, so state
 * changes made from the card reach every row that shares them.
 */
package jp.zalvavo.feature.threadreader

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import jp.zalvavo.core.settings.LongResponseCollapseThreshold
import jp.zalvavo.core.settings.NgDisplayMode
import jp.zalvavo.core.settings.ReplyTreeDisplayMode
import kotlin.reflect.KFunction

/** Lazy リストの各レス項目と、その前後の位置マーカーを描画する。 */
internal class ResponseItemContent(
    private val items: List<*>,
    private val previousMarkerBeforeNo: Int?,
    private val diagnosticMarkers: Array<LayoutCoordinates?>,
    private val markerResponseNo: Int?,
    private val ngDisplayMode: NgDisplayMode,
    private val longResponseCollapseThreshold: LongResponseCollapseThreshold,
    private val focusManager: FocusManager,
    private val responseMap: Map<Int, ResponseUi>,
    private val responses: List<ResponseUi>,
    private val replyTreeDisplayMode: ReplyTreeDisplayMode,
    private val revealedNgResponseNos: MutableState<Set<Int>>,
    private val expandedLongResponseNos: MutableState<Set<Int>>,
    private val filteredResponseMap: Map<Int, ResponseUi>,
    private val onFetchReferencedResponses: (List<Int>) -> Unit,
    private val navigationDiagnostics: ReaderNavigationDiagnostics,
    private val onBodyUrlClick: ((String) -> Unit)?,
    private val diagnostics: ReaderMarkerDiagnostics,
    private val filterQuery: MutableState<String>,
    private val onResponseFilterQueryChange: (String) -> Unit,
    private val previousMarkerAfterNo: Int?,
    private val previousMarkerBounds: MutableState<Rect?>,
    private val unreadMarkerBounds: MutableState<Rect?>,
    private val attemptedCombinedPages: MutableState<Set<Int>>,
    private val popupStack: MutableState<List<ReaderPopupLayer>>,
    private val pendingOpeningRealign: MutableState<Boolean>,
    private val initialJumpHandled: MutableState<Boolean>,
    private val pendingPopupJumpResponseNo: MutableState<Int?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit>
{
// Called for each composition of a row; the group keys passed to the composer identify the
// remembered slots, so changing or reordering them discards the cached values.
@Suppress("UNCHECKED_CAST")
override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
):  Unit
{ sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
  var dirty = changed
  // When changed has no bits for scope (mask 6), the composer compares it and records 4 if it
  // differs or 2 if it is the same; bits the caller already set are kept as they are.
  if ((changed and 6) == 0) {
    dirty = changed or (if (composer.changed(scope)) 4 else 2)
  }
  // The same is done for index under mask 0x30, with 32 for different and 16 for same.
  if ((changed and 0x30) == 0) {
    dirty = dirty or (if (composer.changed(index)) 32 else 16)
  }
  // 引数が変わっておらずスキップ可能なら再描画しない
  if ((dirty and 0x93) == 146 && composer.skipping) {
    // The previous group stays intact, so the remembered callbacks and drawn content are kept, and
    // no trace event is opened.
    composer.skipToGroupEnd()
    return
  }
  if (isTraceInProgress()) {
    traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
  }
  // Throws if the entry is not a ResponseUi or the index is out of range.
  val item = items[index] as ResponseUi
      composer.startReplaceGroup(710398465)
      sourceInformation(composer, "C:ThreadReaderScreen.kt#bzqfig")
      val number = item.number
      // A null before-number never matches. The marker checks are independent, so one row can
      // carry several markers.
      if (this.previousMarkerBeforeNo != null && number == this.previousMarkerBeforeNo) {
      composer.startReplaceGroup(-1501105600)
      sourceInformation(composer, "1874@92626L73,1874@92573L127")
        val modifier: Modifier = Modifier
        sourceInformationMarkerStart(composer, -1501103958, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        // changedInstance compares by identity, so passing a new array rebuilds the callback,
        // while refilling the same array does not.
        val invalid = composer.changedInstance(diagnosticMarkers)
        var it = composer.rememberedValue()
        if (invalid || it === Composer.Empty) {
          // The after-marker callback gets the same previousMarkerBounds, so both
          // previous-position markers share one bounds state.
          it = PreviousMarkerBeforeBoundsCallback(diagnosticMarkers, previousMarkerBounds)
          composer.updateRememberedValue(it)
        }
        val function = it as (LayoutCoordinates) -> Unit
        sourceInformationMarkerEnd(composer)
        PreviousPositionMarker(modifier.onGloballyPositioned(function), composer, 0, 0)
      }
      else {
      // The else branch opens an empty group under a fixed key, so the shared endReplaceGroup
      // below always has a group to close.
      composer.startReplaceGroup(618529313)
      }
      composer.endReplaceGroup()
      val number1 = item.number
      // The unread marker is drawn for the row whose number equals markerResponseNo, and its
      // callback gets unreadMarkerBounds.
      if (this.markerResponseNo != null && number1 == this.markerResponseNo) {
      composer.startReplaceGroup(710559478)
      sourceInformation(composer, "1876@92839L71,1876@92796L115")
        val modifier: Modifier = Modifier
        sourceInformationMarkerStart(composer, -1501097144, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        val invalid = composer.changedInstance(diagnosticMarkers)
        var it = composer.rememberedValue()
        if (invalid || it === Composer.Empty) {
          it = UnreadMarkerBoundsCallback(diagnosticMarkers, unreadMarkerBounds)
          composer.updateRememberedValue(it)
        }
        val function = it as (LayoutCoordinates) -> Unit
        sourceInformationMarkerEnd(composer)
        UnreadMarker(modifier.onGloballyPositioned(function), composer, 0, 0)
      }
      else {
      composer.startReplaceGroup(618529313)
      }
      composer.endReplaceGroup()
      // The card is left out only when the response is NG-hidden and the mode is Hidden. In any
      // other mode a hidden response still gets a card, and the markers are drawn either way.
      if (!item.hiddenByNg || this.ngDisplayMode != NgDisplayMode.Hidden) {
      composer.startReplaceGroup(710877631)
      sourceInformation(composer, "1887@93652L369,1893@94072L135,1896@94260L39,1897@94349L161,1900@94557L75,1901@94690L164,1904@94907L21,1879@93061L1898")
        // Reading these state values during composition subscribes the row, so a new query or a
        // change to the reveal or expand sets recomposes it.
        val query = this.filterQuery.value
        val mode = this.ngDisplayMode
        val isNgRevealed = this.revealedNgResponseNos.value.contains(item.number)
        val threshold = this.longResponseCollapseThreshold
        val isLongExpanded = this.expandedLongResponseNos.value.contains(item.number)
        val modifier = Modifier.padding(bottom = 1.dp)

        sourceInformationMarkerStart(composer, -1501070830, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        // The non-short-circuit or makes every comparison run on each pass. Each changed call uses
        // its own slot, so skipping one would shift the rest.
        val invalidPopup = composer.changedInstance(focusManager) or
            composer.changedInstance(responseMap) or
            composer.changedInstance(responses) or
            // The modes are compared by ordinal. attemptedCombinedPages and popupStack are not
            // compared, so the handler keeps the state objects it was first built with.
            composer.changed(ngDisplayMode.ordinal) or
            composer.changed(replyTreeDisplayMode.ordinal)
        var popupValue = composer.rememberedValue()
        if (invalidPopup || popupValue === Composer.Empty) {
          popupValue = combinedReplyPreviewHandler(responses, ngDisplayMode, replyTreeDisplayMode, attemptedCombinedPages, popupStack, responseMap, focusManager)
          composer.updateRememberedValue(popupValue)
        }
        val onResponsePopupClick = popupValue as (Any?, Any?) -> Unit
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, -1501057624, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        // The state holder is compared, not the set inside it, so adding a number keeps the cached
        // action, while a new item instance rebuilds it.
        val invalidReveal = composer.changed(revealedNgResponseNos) or composer.changedInstance(item)
        var revealValue = composer.rememberedValue()
        if (invalidReveal || revealValue === Composer.Empty) {
          revealValue = revealNgResponseAction(item, revealedNgResponseNos)
          composer.updateRememberedValue(revealValue)
        }
        val onRevealNg = revealValue as () -> Unit
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, -1501051704, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        val invalidExpand = composer.changed(expandedLongResponseNos) or composer.changedInstance(item)
        var expandValue = composer.rememberedValue()
        if (invalidExpand || expandValue === Composer.Empty) {
          expandValue = toggleLongResponseAction(item, expandedLongResponseNos)
          composer.updateRememberedValue(expandValue)
        }
        val onExpandLong = expandValue as () -> Unit
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, -1501048734, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        // onFetchReferencedResponses is compared with changed, so a callback not equal to the last
        // one rebuilds the handler; popupStack is not compared.
        val invalidReferenced = composer.changed(ngDisplayMode.ordinal) or
            composer.changedInstance(responseMap) or
            composer.changedInstance(filteredResponseMap) or
            composer.changed(onFetchReferencedResponses)
        var referencedValue = composer.rememberedValue()
        if (invalidReferenced || referencedValue === Composer.Empty) {
          referencedValue = anchorPreviewHandler(ngDisplayMode, responseMap, popupStack, onFetchReferencedResponses, filteredResponseMap)
          composer.updateRememberedValue(referencedValue)
        }
        val onReferencedResponsesClick = referencedValue as (Any?, Any?, Any?) -> Unit
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, -1501042164, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        // onBodyUrlClick may be null, and switching between null and a callback counts as a
        // change.
        val invalidBodyUrl = composer.changedInstance(navigationDiagnostics) or
            composer.changed(onBodyUrlClick)
        var bodyUrlValue = composer.rememberedValue()
        if (invalidBodyUrl || bodyUrlValue === Composer.Empty) {
          bodyUrlValue = BodyUrlClickListener(navigationDiagnostics, onBodyUrlClick)
          composer.updateRememberedValue(bodyUrlValue)
        }
        val onBodyUrlClickAction = bodyUrlValue as (Any?) -> Unit
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, -1501037819, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        // Only responses and the mode are compared; the popupStack given at first build is kept.
        val invalidNumberPopup = composer.changedInstance(responses) or
            composer.changed(ngDisplayMode.ordinal)
        var numberPopupValue = composer.rememberedValue()
        if (invalidNumberPopup || numberPopupValue === Composer.Empty) {
          numberPopupValue = ReplyPreviewTapHandler(responses, ngDisplayMode, popupStack)
          composer.updateRememberedValue(numberPopupValue)
        }
        val onNumberPopupClickToReply = numberPopupValue as (Any?, Any?) -> Unit
        sourceInformationMarkerEnd(composer)

        sourceInformationMarkerStart(composer, -1501031018, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        // The filterQuery holder is compared, not its text, so typing does not rebuild this
        // handler; the other state holders passed in are not compared.
        val invalidFilter = composer.changedInstance(diagnostics) or
            composer.changed(filterQuery) or
            composer.changed(onResponseFilterQueryChange) or
            composer.changedInstance(focusManager)
        var filterValue = composer.rememberedValue()
        if (invalidFilter || filterValue === Composer.Empty) {
          filterValue = ThreadReaderContentPopupJumpFunction(diagnostics, onResponseFilterQueryChange, focusManager, popupStack, pendingOpeningRealign, initialJumpHandled, filterQuery, pendingPopupJumpResponseNo)
          composer.updateRememberedValue(filterValue)
        }
        // The cached object must implement KFunction and also be a one-argument function, because
        // it is cast again for the card; a failed cast throws at runtime.
        val onPopupFilterQueryChange = filterValue as KFunction<*>
        sourceInformationMarkerEnd(composer)

        // Each handler is the remembered instance, so across recompositions the card gets the same
        // objects unless their compared inputs changed.
        ResponseCard(
          item,
          query,
          mode,
          isNgRevealed,
          threshold,
          isLongExpanded,
          modifier,
          onResponsePopupClick,
          onRevealNg,
          onExpandLong,
          onReferencedResponsesClick,
          onBodyUrlClickAction,
          onNumberPopupClickToReply,
          onPopupFilterQueryChange as (Any?) -> Unit,
          composer,
          1572864,
          0,
          0,
        )
      }
      else {
      composer.startReplaceGroup(618529313)
      }
      composer.endReplaceGroup()
      val number2 = item.number
      if (this.previousMarkerAfterNo != null && number2 == this.previousMarkerAfterNo) {
      composer.startReplaceGroup(-1501026144)
      sourceInformation(composer, "1907@95109L73,1907@95056L127")
        val modifier: Modifier = Modifier
        sourceInformationMarkerStart(composer, -1501024502, "CC(remember):ThreadReaderScreen.kt#9igjgp")
        val invalid = composer.changedInstance(diagnosticMarkers)
        var it = composer.rememberedValue()
        if (invalid || it === Composer.Empty) {
          // Only the callback class differs from the before-marker; the bounds state is shared.
          it = PreviousMarkerAfterBoundsCallback(diagnosticMarkers, previousMarkerBounds)
          composer.updateRememberedValue(it)
        }
        val function = it as (LayoutCoordinates) -> Unit
        sourceInformationMarkerEnd(composer)
        PreviousPositionMarker(modifier.onGloballyPositioned(function), composer, 0, 0)
      }
      else {
      composer.startReplaceGroup(618529313)
      }
      composer.endReplaceGroup()
      // Closes the outer item group, which matches only if every branch above balanced its own
      // group.
      composer.endReplaceGroup()
  if (isTraceInProgress()) {
    traceEventEnd()
  }
}

}
