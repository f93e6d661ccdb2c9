/*
 * Builds the two players' insect pieces, records which player owns each one, and hands them to the
 * main screen. initGame must run first: it stores the context and creates the player lists, and
 * then places one of each insect. createViewToLayouts builds a single piece from a tag constant.
 * Each piece passes through the same steps: it gets its owner, is filed into that owner's list,
 * has touch enabled and, on the tag path, gets its tag set. State lives in the shared instance, so
 * every caller sees and appends to the same lists.
 */
package kr.co.velvinix.truestepsigong.manager

import android.content.Context
import kr.co.velvinix.truestepsigong.lib.common.Constants
import kr.co.velvinix.truestepsigong.ui.ActionElement
import kr.co.velvinix.truestepsigong.ui.ActionElement.WhichPlayer.PLAYERONE
import kr.co.velvinix.truestepsigong.ui.ActionElement.WhichPlayer.PLAYERTWO
import kr.co.velvinix.truestepsigong.view.main.Insects.FirstDown
import kr.co.velvinix.truestepsigong.view.main.Insects.FirstLeft
import kr.co.velvinix.truestepsigong.view.main.Insects.FirstRight
import kr.co.velvinix.truestepsigong.view.main.Insects.FirstUp
import kr.co.velvinix.truestepsigong.view.main.Insects.Hand
import kr.co.velvinix.truestepsigong.view.main.Insects.ThreeDown
import kr.co.velvinix.truestepsigong.view.main.Insects.ThreeLeft
import kr.co.velvinix.truestepsigong.view.main.Insects.ThreeRight
import kr.co.velvinix.truestepsigong.view.main.Insects.ThreeUp
import kr.co.velvinix.truestepsigong.view.main.Insects.TwoDown
import kr.co.velvinix.truestepsigong.view.main.Insects.TwoLeft
import kr.co.velvinix.truestepsigong.view.main.Insects.TwoRight
import kr.co.velvinix.truestepsigong.view.main.Insects.TwoUp
import kr.co.velvinix.truestepsigong.view.main.main.MainActivity

class GameManager {

    //singleton
    companion object {
        /**
         * Built eagerly when the companion is first used, so there is a single shared manager for
         * the whole process.
         */
        val instance = GameManager()
    }


    private var elements : ArrayList<ActionElement>? = null
    private var essentialPoints : ArrayList<ActionElement>? = null

    /*PlayerViews*/
    var playerOneViews : ArrayList<ActionElement>? = null
    var playerTwoViews : ArrayList<ActionElement>? = null
    /**
     * Must be a MainActivity for insertInsectToLayout, because that method casts it without a
     * check.
     */
    lateinit var context: Context

    /*Reset all element lists, then insert one of each insect into the layout*/
    fun initGame(context: Context) {
        // Assigned before insertViewsToLayouts, which reads this lateinit field; in the other
        // order the first piece would throw UninitializedPropertyAccessException.
        this.context = context

        // Fresh lists on every call, so a second initGame forgets pieces recorded by the first
        // rather than adding to them.
        playerOneViews = ArrayList()
        playerTwoViews = ArrayList()
        elements = ArrayList()
        essentialPoints = ArrayList()

        insertViewsToLayouts()
    }

    /**
     * Turns a tag constant into a new piece with its owner set, filed into that owner's list,
     * touch-enabled and tagged, but does not place it in the layout. It uses the context passed
     * in, not the stored one. An unknown tag matches no branch, falls through to null and leaves
     * every list unchanged. Each call appends, so calling twice with the same tag puts two
     * separate pieces in that list. Example: TAG_TWODOWN gives a TwoDown owned by PLAYERTWO,
     * appended to playerTwoViews and tagged TAG_TWODOWN.
     */
    fun createViewToLayouts(context: Context, tag:Int) : ActionElement?{
        when(tag) {
            // The Left and Up variants and Hand go to PLAYERONE.
            Constants.TAG_FIRSTLEFT -> {
                val firstLeft = FirstLeft(context)
                // The owner must be set before addPlayersViews, which sorts on whichPlayer, and
                // before setTagActionElement, which only tags when the owner matches.
                firstLeft.whichPlayer = PLAYERONE
                addPlayersViews(firstLeft)
                firstLeft.enableTouchListener()

                setTagActionElement(firstLeft)
                return firstLeft
            }
            Constants.TAG_FIRSTUP -> {
                val firstUp = FirstUp(context)
                firstUp.whichPlayer = PLAYERONE
                addPlayersViews(firstUp)
                firstUp.enableTouchListener()

                setTagActionElement(firstUp)
                return firstUp
            }

            Constants.TAG_TWOLEFT -> {
                val twoLeft = TwoLeft(context)
                twoLeft.whichPlayer = PLAYERONE
                addPlayersViews(twoLeft)
                twoLeft.enableTouchListener()

                setTagActionElement(twoLeft)
                return twoLeft
            }

            Constants.TAG_TWOUP -> {
                val twoUp = TwoUp(context)
                twoUp.whichPlayer = PLAYERONE
                addPlayersViews(twoUp)
                twoUp.enableTouchListener()

                setTagActionElement(twoUp)
                return twoUp
            }

            Constants.TAG_THREELEFT -> {
                val threeLeft = ThreeLeft(context)
                threeLeft.whichPlayer = PLAYERONE
                addPlayersViews(threeLeft)
                threeLeft.enableTouchListener()

                setTagActionElement(threeLeft)
                return threeLeft
            }
            Constants.TAG_THREEUP -> {
                val threeUp = ThreeUp(context)
                threeUp.whichPlayer = PLAYERONE
                addPlayersViews(threeUp)
                threeUp.enableTouchListener()

                setTagActionElement(threeUp)
                return threeUp
            }
            Constants.TAG_HAND ->  {
                val hand = Hand(context)
                hand.whichPlayer = PLAYERONE
                addPlayersViews(hand)
                hand.enableTouchListener()

                setTagActionElement(hand)
                return hand
            }
            // The Right and Down variants go to PLAYERTWO.
            Constants.TAG_FIRSTRIGHT ->  {
                val firstRight = FirstRight(context)
                firstRight.whichPlayer = PLAYERTWO
                addPlayersViews(firstRight)
                firstRight.enableTouchListener()

                setTagActionElement(firstRight)
                return firstRight
            }
            Constants.TAG_FIRSTDOWN ->  {
                val firstDown = FirstDown(context)
                firstDown.whichPlayer = PLAYERTWO
                addPlayersViews(firstDown)
                firstDown.enableTouchListener()

                setTagActionElement(firstDown)
                return firstDown
            }
            Constants.TAG_TWORIGHT ->  {
                val twoRight = TwoRight(context)
                twoRight.whichPlayer = PLAYERTWO
                addPlayersViews(twoRight)
                twoRight.enableTouchListener()

                setTagActionElement(twoRight)
                return twoRight
            }
            Constants.TAG_TWODOWN ->  {
                val twoDown = TwoDown(context)
                twoDown.whichPlayer = PLAYERTWO
                addPlayersViews(twoDown)
                twoDown.enableTouchListener()

                setTagActionElement(twoDown)
                return twoDown
            }
            Constants.TAG_THREERIGHT ->  {
                val threeRight = ThreeRight(context)
                threeRight.whichPlayer = PLAYERTWO
                addPlayersViews(threeRight)
                threeRight.enableTouchListener()

                setTagActionElement(threeRight)
                return threeRight
            }
            Constants.TAG_THREEDOWN ->  {
                val threeDown = ThreeDown(context)
                threeDown.whichPlayer = PLAYERTWO
                addPlayersViews(threeDown)
                threeDown.enableTouchListener()

                setTagActionElement(threeDown)
                return threeDown
            }

        }
        return null
    }

    /**
     * Creates all thirteen pieces, one per insect class. Seven go to PLAYERONE (FirstLeft,
     * FirstUp, TwoLeft, TwoUp, ThreeLeft, ThreeUp, Hand) and six go to PLAYERTWO. Each piece is
     * placed right after it is filed, so list order and insertion order match this sequence. No
     * tag is assigned here, since setTagActionElement is only called from createViewToLayouts.
     */
    private fun insertViewsToLayouts() {
        val firstLeft = FirstLeft(context)
        firstLeft.whichPlayer = PLAYERONE
        addPlayersViews(firstLeft)
        // Touch is enabled inside insertInsectToLayout on this path, while createViewToLayouts
        // enables it directly.
        insertInsectToLayout(firstLeft)

        val firstRight = FirstRight(context)
        firstRight.whichPlayer = PLAYERTWO
        addPlayersViews(firstRight)
        insertInsectToLayout(firstRight)

        val firstUp = FirstUp(context)
        firstUp.whichPlayer = PLAYERONE
        addPlayersViews(firstUp)
        insertInsectToLayout(firstUp)

        val firstDown = FirstDown(context)
        firstDown.whichPlayer = PLAYERTWO
        addPlayersViews(firstDown)
        insertInsectToLayout(firstDown)

        val twoLeft = TwoLeft(context)
        twoLeft.whichPlayer = PLAYERONE
        addPlayersViews(twoLeft)
        insertInsectToLayout(twoLeft)

        val twoRight = TwoRight(context)
        twoRight.whichPlayer = PLAYERTWO
        addPlayersViews(twoRight)
        insertInsectToLayout(twoRight)

        val twoUp = TwoUp(context)
        twoUp.whichPlayer = PLAYERONE
        addPlayersViews(twoUp)
        insertInsectToLayout(twoUp)

        val twoDown = TwoDown(context)
        twoDown.whichPlayer = PLAYERTWO
        addPlayersViews(twoDown)
        insertInsectToLayout(twoDown)

        val threeLeft = ThreeLeft(context)
        threeLeft.whichPlayer = PLAYERONE
        addPlayersViews(threeLeft)
        insertInsectToLayout(threeLeft)

        val threeRight = ThreeRight(context)
        threeRight.whichPlayer = PLAYERTWO
        addPlayersViews(threeRight)
        insertInsectToLayout(threeRight)

        val threeUp = ThreeUp(context)
        threeUp.whichPlayer = PLAYERONE
        addPlayersViews(threeUp)
        insertInsectToLayout(threeUp)

        val threeDown = ThreeDown(context)
        threeDown.whichPlayer = PLAYERTWO
        addPlayersViews(threeDown)
        insertInsectToLayout(threeDown)

        val hand = Hand(context)
        hand.whichPlayer = PLAYERONE
        addPlayersViews(hand)
        insertInsectToLayout(hand)

    }

    /**
     * Sorts a piece by its whichPlayer value; a value other than PLAYERONE or PLAYERTWO adds it to
     * neither list.
     */
    private fun addPlayersViews(actionElement: ActionElement) {
        when(actionElement.whichPlayer) {
            PLAYERONE -> {
                // The safe call means this does nothing while the list is still null, that is
                // before initGame.
                playerOneViews?.add(actionElement)
            }

            PLAYERTWO -> {
                playerTwoViews?.add(actionElement)
            }
        }
    }

    private fun insertInsectToLayout(actionElement: ActionElement) {
        // Throws ClassCastException if the stored context is not a MainActivity.
        val activity = context as MainActivity
        // Touch is enabled before the view is handed to the activity, so the piece is interactive
        // as soon as it is placed.
        actionElement.enableTouchListener()
        activity.insertInsectToLayout(actionElement)
    }

    /**
     * Picks the tag constant from the concrete class. It writes the tag only when the owner is the
     * one createViewToLayouts gives that class, for example a FirstLeft owned by PLAYERONE. For
     * any other owner the inner when matches nothing and the existing tag stays as it was.
     */
    private fun setTagActionElement(actionElement : ActionElement) {
        when(actionElement) {
            /*FirstLeft*/
            is FirstLeft -> {
                when(actionElement.whichPlayer) {
                    PLAYERONE -> { actionElement.tag = Constants.TAG_FIRSTLEFT }
                }
            }
            /*FirstRight*/
            is FirstRight -> {
                when(actionElement.whichPlayer) {
                        PLAYERTWO -> { actionElement.tag = Constants.TAG_FIRSTRIGHT }
                    }
            }
            is FirstUp -> {
                when(actionElement.whichPlayer) {
                    PLAYERONE -> { actionElement.tag = Constants.TAG_FIRSTUP }
                }
            }
            is FirstDown -> {
                when(actionElement.whichPlayer) {
                    PLAYERTWO -> { actionElement.tag = Constants.TAG_FIRSTDOWN }
                }
            }
            is TwoLeft -> {
                when(actionElement.whichPlayer) {
                    PLAYERONE -> { actionElement.tag = Constants.TAG_TWOLEFT }
                }
            }
            is TwoRight -> {
                when(actionElement.whichPlayer) {
                    PLAYERTWO -> { actionElement.tag = Constants.TAG_TWORIGHT }
                }
            }
            is TwoUp -> {
                when(actionElement.whichPlayer) {
                    PLAYERONE -> { actionElement.tag = Constants.TAG_TWOUP }
                }
            }
            is TwoDown -> {
                when(actionElement.whichPlayer) {
                    PLAYERTWO -> { actionElement.tag = Constants.TAG_TWODOWN }
                }
            }
            is ThreeLeft -> {
                 when(actionElement.whichPlayer) {
                     PLAYERONE -> { actionElement.tag = Constants.TAG_THREELEFT }
                 }
            }
            is ThreeRight -> {
                when(actionElement.whichPlayer) {
                    PLAYERTWO -> { actionElement.tag = Constants.TAG_THREERIGHT }
                }
            }
            is ThreeUp -> {
                when(actionElement.whichPlayer) {
                    PLAYERONE -> { actionElement.tag = Constants.TAG_THREEUP }
                }
            }
            is ThreeDown -> {
                when(actionElement.whichPlayer) {
                    PLAYERTWO -> { actionElement.tag = Constants.TAG_THREEDOWN }
                }
            }
            is Hand -> {
                when(actionElement.whichPlayer) {
                    PLAYERONE -> { actionElement.tag = Constants.TAG_HAND}
                }

            }
        }
    }
}
