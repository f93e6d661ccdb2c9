/*
 * Runs the main screen, where elements are placed from palette layouts into a grid of five rows
 * with six dot slots each, and sends the filled grid to a Bluetooth device as one byte command.
 * onCreate inflates the layout, builds the Viewholder and the row lists through initLayouts, wires
 * the buttons and hands Bluetooth work to a MainContract.Presenter. Pressing play walks the five
 * row lists in order and turns every filled slot into a four-byte record. It wraps the records
 * between fixed leading and trailing bytes and passes them to the presenter's Bluetooth service.
 * Reset empties the slot views and rebuilds the lists through initLayouts. GPS, permission and
 * Bluetooth outcomes come back through dialogs, onActivityResult and the presenter callbacks.
 */
package kr.co.velvinix.truestepsigong.view.main.main

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import kr.co.velvinix.truestepsigong.R
import kr.co.velvinix.truestepsigong.lib.common.Constants
import kr.co.velvinix.truestepsigong.lib.bluetooth.lib.PluginResult
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.BluetoothManagerController
import kr.co.velvinix.truestepsigong.lib.bluetooth.service.BluetoothService
import kr.co.velvinix.truestepsigong.lib.common.BaseAppCompatActivity
import kr.co.velvinix.truestepsigong.lib.common.GpsSetting
import kr.co.velvinix.truestepsigong.lib.common.permission.PermissionListener
import kr.co.velvinix.truestepsigong.lib.dialog.OkDialog
import kr.co.velvinix.truestepsigong.lib.dialog.OnOkListener
import kr.co.velvinix.truestepsigong.lib.dialog.OnYesNoListener
import kr.co.velvinix.truestepsigong.lib.dialog.YesNoDialog
import kr.co.velvinix.truestepsigong.manager.GameManager
import kr.co.velvinix.truestepsigong.ui.ActionElement
import kr.co.velvinix.truestepsigong.util.MyDragListener
import kr.co.velvinix.truestepsigong.util.MyTrashListener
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

/**
 * Serves as the MainContract view, the Bluetooth controller and the permission listener given to
 * helpers. Most of its state is views looked up by id, so every lookup must happen after
 * setContentView.
 */
class MainActivity : BaseAppCompatActivity(), BluetoothManagerController, PermissionListener,
    MainContract.View {

    /**
     * Created in onCreate only after setContentView, because its fields call findViewById while it
     * is being constructed. initLayouts reads it, so it must exist before the first initLayouts
     * call.
     */
    private lateinit var viewHolder : Viewholder


    /**
     * Created and initialised with this activity in onCreate, after the row lists are built.
     */
    private lateinit var gameManager : GameManager

    /**
     * Each row list starts empty and is replaced by initLayouts with the six dot slots of one grid
     * row. The list's place in the play handler supplies the row byte, from 0 for arrayRow1 up to
     * 4 for arrayRow5.
     */
    var arrayRow1 = mutableListOf<LinearLayout>()
    var arrayRow2 = mutableListOf<LinearLayout>()
    var arrayRow3 = mutableListOf<LinearLayout>()
    var arrayRow4 = mutableListOf<LinearLayout>()
    var arrayRow5 = mutableListOf<LinearLayout>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The loading dialog covers the synchronous setup below and is hidden again once the game
        // manager is initialised.
        showLoadingDialog()

        // Runtime permission checks apply only from API 23. The outcome arrives through
        // onPermissionGranted or onPermissionDenied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.checkPermissionTargetOverAndroidM(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }

        // Display density is read only for logging and does not affect layout.
        var dm = DisplayMetrics()
        (applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
        Log.d("testest", dm.densityDpi.toString())

        // Assigned before any click listener is set, so the safe calls in the listeners reach a
        // real presenter once onCreate has run.
        mainPresenter = MainPresenterImpl(this, this)
        viewHolder = Viewholder()

        // Must follow the Viewholder creation, because it reads the palette layouts from it.
        initLayouts()

        gameManager = GameManager()
        gameManager.initGame(this)

        hideLoadingDialog()

        findViewById<ImageView>(R.id.btn_bluetooth).setOnClickListener {

            // From API 29 upward, the connect path first requires GpsSetting's check to pass. If
            // it fails, a dialog offers to turn GPS on instead of connecting.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (GpsSetting(this@MainActivity).gpsPermissionCheck()) {
                    mainPresenter?.connectBluetooth()
                } else {
                    showGpsSettingMessage(getString(R.string.info_permission_do_not_gps_have))
                }
            } else {
                mainPresenter?.connectBluetooth()

            }

        }

        findViewById<ImageView>(R.id.btn_help).setOnClickListener {
            val intent = Intent(this@MainActivity, HelpActivity::class.java)
            startActivity(intent)
        }

        // The close and home buttons are shown only when the device model string contains this
        // fixed code. Their listeners below are attached on every device regardless.
        if(Build.MODEL.contains("HL106")){
            findViewById<ImageView>(R.id.btn_close).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btn_home).visibility = View.VISIBLE

        }

        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            // finishAffinity closes this activity and every activity below it in the same task.
            finishAffinity()
        }

        findViewById<ImageView>(R.id.btn_home).setOnClickListener {

            // Builds an explicit intent for another application's activity by package and class
            // name, then closes this task. If that component is not installed, startActivity
            // throws ActivityNotFoundException.
            val launchIntent = Intent().apply {
                component = ComponentName("kr.co.velvinix.truegate", "kr.co.velvinix.truegate.main.MainActivity")
            }
            startActivity(launchIntent)
            finishAffinity()
        }

        findViewById<FrameLayout>(R.id.actionReset).setOnClickListener {
            // The reset runs only when the user confirms. Declining leaves the grid untouched.
            YesNoDialog.show(this,getString(R.string.Initialization_2), false)
                .setOnOkListener (object : OnYesNoListener {
                    override fun notifyYes() {

                        // Clearing the lists drops the old slot references. removeDot then empties
                        // the slot views themselves by id. initLayouts reloads the same six views
                        // per row and attaches fresh drag listeners.
                        arrayRow1.clear()
                        arrayRow2.clear()
                        arrayRow3.clear()
                        arrayRow4.clear()
                        arrayRow5.clear()

                        removeDot()
                        initLayouts()
                    }

                    override fun notifyNo() {

                    }
                })
        }

        // Serialises the whole grid: every filled slot becomes four bytes and empty slots add
        // nothing. Rows are visited in order 1 to 5, and slots 0 to 5 within each row.
        findViewById<Button>(R.id.btn_play).setOnClickListener {

            showLoadingDialog()

            // Holds the records only; the framing bytes are added after all five rows have been
            // read.
            var data = ArrayList<Byte>()

            // Slot index within the current row. It advances for empty slots too, so each slot
            // keeps its fixed position number.
            var count :Int = 0

            for(i in arrayRow1) {

                var type=0

                if(i.childCount > 0) {

                    // Each branch sets type to the value of count, so across the six slots of a
                    // row type runs 0 to 5. A count above 5 would leave type at 0.
                    if(count ==0)
                    {
                        type = 0

                    }
                    else if(count ==1)
                    {
                        type = 1
                    }
                    else if(count ==2)
                    {
                        type = 2

                    }
                    else if(count ==3)
                    {
                        type = 3

                    }
                    else if(count ==4)
                    {
                        type = 4

                    }
                    else if(count ==5)
                    {
                        type = 5

                    }


                    // Record layout is 247, slot index, row index (0 for this row), then the byte
                    // for the first child's tag. Example: a piece tagged "4" in the fourth slot of
                    // row 1 gives 247, 3, 0, 0x13.
                    data.add(247.toByte())
                    data.add(type.toByte())
                    data.add(0.toByte())

                    Log.v("Error","arrayRow1:" + i.getChildAt(0).tag)


                    // Only the first child of a slot is encoded; a slot holding more views still
                    // produces one record.
                    data.add(tagToHexConvert(i.getChildAt(0).tag.toString()))
                    Log.e("TEST1", "${count} ${i.getChildAt(0).tag}")


                }
                else
                {
                    Log.e("TEST1", "${count} null}")
                }
                count++

            }

            // Same walk for row 2. The only difference is the row byte, which is 1.
            count = 0
            for(i in arrayRow2) {

                var type=0

                if(i.childCount > 0) {

                    if(count ==0)
                    {
                        type = 0

                    }
                    else if(count ==1)
                    {
                        type = 1

                    }
                    else if(count ==2)
                    {
                        type = 2

                    }
                    else if(count ==3)
                    {
                        type = 3

                    }
                    else if(count ==4)
                    {
                        type = 4

                    }
                    else if(count ==5)
                    {
                        type = 5

                    }

                    data.add(247.toByte())
                    data.add(type.toByte())
                    data.add(1.toByte())

                    Log.v("Error","arrayRow2:" + i.getChildAt(0).tag)


                    data.add(tagToHexConvert(i.getChildAt(0).tag.toString()))
                    Log.e("TEST2", "${count} ${i.getChildAt(0).tag}")


                }
                else
                {
                    Log.e("TEST2", "${count} null}")
                }
                count++
            }

            // Row 3 repeats the walk with row byte 2.
            count = 0
            for(i in arrayRow3) {

                var type=0

                if(i.childCount > 0) {

                    if(count ==0)
                    {
                        type = 0

                    }
                    else if(count ==1)
                    {
                        type = 1

                    }
                    else if(count ==2)
                    {
                        type = 2

                    }
                    else if(count ==3)
                    {
                        type = 3

                    }
                    else if(count ==4)
                    {
                        type = 4

                    }
                    else if(count ==5)
                    {
                        type = 5

                    }

                    data.add(247.toByte())
                    data.add(type.toByte())
                    data.add(2.toByte())

                    Log.v("Error","arrayRow3:" + i.getChildAt(0).tag)


                    data.add(tagToHexConvert(i.getChildAt(0).tag.toString()))
                    Log.e("TEST3", "${count} ${i.getChildAt(0).tag}")


                }
                else
                {
                    Log.e("TEST3", "${count} null}")
                }
                count++
            }

            // Row 4 repeats the walk with row byte 3.
            count = 0
            for(i in arrayRow4) {

                var type=0

                if(i.childCount > 0) {

                    if(count ==0)
                    {
                        type = 0

                    }
                    else if(count ==1)
                    {
                        type = 1

                    }
                    else if(count ==2)
                    {
                        type = 2

                    }
                    else if(count ==3)
                    {
                        type = 3

                    }
                    else if(count ==4)
                    {
                        type = 4

                    }
                    else if(count ==5)
                    {
                        type = 5

                    }

                    data.add(247.toByte())
                    data.add(type.toByte())
                    data.add(3.toByte())

                    Log.v("Error","arrayRow4:" + i.getChildAt(0).tag)


                    data.add(tagToHexConvert(i.getChildAt(0).tag.toString()))
                    Log.e("TEST4", "${count} ${i.getChildAt(0).tag}")


                }
                else
                {
                    Log.e("TEST4", "${count} null}")
                }
                count++
            }

            // Row 5 repeats the walk with row byte 4.
            count = 0
            for(i in arrayRow5) {

                var type=0

                if(i.childCount > 0) {

                    if(count ==0)
                    {
                        type = 0

                    }
                    else if(count ==1)
                    {
                        type = 1

                    }
                    else if(count ==2)
                    {
                        type = 2

                    }
                    else if(count ==3)
                    {
                        type = 3

                    }
                    else if(count ==4)
                    {
                        type = 4

                    }
                    else if(count ==5)
                    {
                        type = 5

                    }

                    data.add(247.toByte())
                    data.add(type.toByte())
                    data.add(4.toByte())

                    Log.v("Error","arrayRow5:" + i.getChildAt(0).tag)


                    data.add(tagToHexConvert(i.getChildAt(0).tag.toString()))
                    Log.e("TEST5", "${count} ${i.getChildAt(0).tag}")


                }
                else
                {
                    Log.e("TEST5", "${count} null}")
                }
                count++
            }

            // The frame is four bytes of 248, the records in order, then four bytes of 249. With
            // no filled slots it is 8 bytes long; with three filled slots it is 8 + 3 × 4 = 20
            // bytes. Values over 127 are stored as negative Bytes but keep their bit patterns.
            var command = ArrayList<Byte>()
            command.add(248.toByte())
            command.add(248.toByte())
            command.add(248.toByte())
            command.add(248.toByte())

            for(i in data)
            {
                command.add(i)
            }
            command.add(249.toByte())
            command.add(249.toByte())
            command.add(249.toByte())
            command.add(249.toByte())

            // The loading dialog is hidden before sending, so it covers only the local
            // serialisation and not the Bluetooth transfer.
            hideLoadingDialog()

            // Uses safe calls, so nothing is sent when the presenter or its service is null. The
            // remaining arguments are passed through as given.
            mainPresenter?.bluetoothService?.actionSendProtocolWithMaxCnt(
                command,
                null,
                "getTruetruebotInfo",
                true
            )
            Log.v("count :", "" + data.size)
        }


    }

    /**
     * Maps a slot's tag string to one command byte by exact match on "1" through "13". Any other
     * string gives 0, including "null" for a view with no tag. Values such as 0x82 exceed the Byte
     * range and become negative through toByte while keeping the same low eight bits.
     */
    fun tagToHexConvert(tag: String) : Byte{

        var data = 0x00
        when(tag){
            "1"->{data = 0x82}
            "2"->{data = 0x83}
            "3"->{data = 0x11}
            "4"->{data = 0x13}
            "5"->{data = 0x21}
            "6"->{data = 0x23}
            "7"->{data = 0x31}
            "8"->{data = 0x81}
            "9"->{data = 0x84}
            "10"->{data = 0x12}
            "11"->{data = 0x14}
            "12"->{data = 0x22}
            "13"->{data = 0x24}



        }

        return data.toByte()



    }

    /**
     * Empties all thirty dot slots by id, six per row across five rows. It does not touch the row
     * lists or their drag listeners, which is why reset calls initLayouts afterward.
     */
    fun removeDot(){

        findViewById<LinearLayout>(R.id.dot_one_1).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_one_2).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_one_3).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_one_4).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_one_5).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_one_6).removeAllViews()

        findViewById<LinearLayout>(R.id.dot_two_1).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_two_2).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_two_3).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_two_4).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_two_5).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_two_6).removeAllViews()


        findViewById<LinearLayout>(R.id.dot_three_1).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_three_2).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_three_3).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_three_4).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_three_5).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_three_6).removeAllViews()


        findViewById<LinearLayout>(R.id.dot_four_1).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_four_2).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_four_3).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_four_4).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_four_5).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_four_6).removeAllViews()



        findViewById<LinearLayout>(R.id.dot_five_1).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_five_2).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_five_3).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_five_4).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_five_5).removeAllViews()
        findViewById<LinearLayout>(R.id.dot_five_6).removeAllViews()



    }
    /**
     * Rebuilt as new lists on each initLayouts call. Player one's list holds seven palette layouts
     * including the hand; player two's holds six.
     */
    private lateinit var playerOneLayouts: ArrayList<LinearLayout>
    private lateinit var playerTwoLayouts: ArrayList<LinearLayout>


    /**
     * Runs on create and again on each reset. Each call replaces the row lists and installs a new
     * MyDragListener on every slot. The new listener replaces the earlier one because a view holds
     * a single drag listener.
     */
    fun initLayouts() {

        playerOneLayouts = ArrayList()
        playerTwoLayouts = ArrayList()

        playerOneLayouts.add(viewHolder.btnFirstLeft)
        playerOneLayouts.add(viewHolder.btnFirstUp)
        playerOneLayouts.add(viewHolder.btnTwoLeft)
        playerOneLayouts.add(viewHolder.btnTwoUp)
        playerOneLayouts.add(viewHolder.btnThreeLeft)
        playerOneLayouts.add(viewHolder.btnThreeUp)
        playerOneLayouts.add(viewHolder.btnHand)

        playerTwoLayouts.add(viewHolder.btnFirstRight)
        playerTwoLayouts.add(viewHolder.btnFirstDown)
        playerTwoLayouts.add(viewHolder.btnTwoRight)
        playerTwoLayouts.add(viewHolder.btnTwoDown)
        playerTwoLayouts.add(viewHolder.btnThreeRight)
        playerTwoLayouts.add(viewHolder.btnThreeDown)

        //DOT LAYOUT
        arrayRow1 = arrayListOf(
            findViewById(R.id.dot_one_1),
            findViewById(R.id.dot_one_2),
            findViewById(R.id.dot_one_3),
            findViewById(R.id.dot_one_4),
            findViewById(R.id.dot_one_5),
            findViewById(R.id.dot_one_6)
        )

        for (layout in arrayRow1) {
            layout.setOnDragListener(MyDragListener(this@MainActivity, 0, 0))
        }

        arrayRow2 = arrayListOf(
            findViewById(R.id.dot_two_1),
            findViewById(R.id.dot_two_2),
            findViewById(R.id.dot_two_3),
            findViewById(R.id.dot_two_4),
            findViewById(R.id.dot_two_5),
            findViewById(R.id.dot_two_6)
        )

        for (layout in arrayRow2) {
            layout.setOnDragListener(MyDragListener(this@MainActivity, 0, 0))
        }

        arrayRow3 = arrayListOf(
            findViewById(R.id.dot_three_1),
            findViewById(R.id.dot_three_2),
            findViewById(R.id.dot_three_3),
            findViewById(R.id.dot_three_4),
            findViewById(R.id.dot_three_5),
            findViewById(R.id.dot_three_6)
        )

        for (layout in arrayRow3) {
            layout.setOnDragListener(MyDragListener(this@MainActivity, 0, 0))
        }

        arrayRow4 = arrayListOf(
            findViewById(R.id.dot_four_1),
            findViewById(R.id.dot_four_2),
            findViewById(R.id.dot_four_3),
            findViewById(R.id.dot_four_4),
            findViewById(R.id.dot_four_5),
            findViewById(R.id.dot_four_6)
        )

        for (layout in arrayRow4) {
            layout.setOnDragListener(MyDragListener(this@MainActivity, 0, 0))
        }

        arrayRow5 = arrayListOf(
            findViewById(R.id.dot_five_1),
            findViewById(R.id.dot_five_2),
            findViewById(R.id.dot_five_3),
            findViewById(R.id.dot_five_4),
            findViewById(R.id.dot_five_5),
            findViewById(R.id.dot_five_6)
        )

        for (layout in arrayRow5) {
            layout.setOnDragListener(MyDragListener(this@MainActivity, 0, 0))
        }

        // The trash layout's listener receives the arrayRow1 list built just above. A later reset
        // replaces arrayRow1 and installs a new trash listener holding the new list.
        viewHolder.btnTrash.setOnDragListener(MyTrashListener(this@MainActivity, 0, 0, arrayRow1))

    }

    /**
     * True when at least one of the five rows has a slot whose first child carries one of the four
     * FIRST tags. Evaluation stops at the first row that matches.
     */
    fun checkExsitStartButton() : Boolean{

        if(checkExist(arrayRow1) || checkExist(arrayRow2) || checkExist(arrayRow3) || checkExist(arrayRow4) || checkExist(arrayRow5))
        {
            return true

        }
        else
        {
            return false
        }
    }

    /**
     * Checks only the first child of each non-empty slot and compares its tag with equals against
     * the four FIRST constants. Returns false for an empty list or for a row of empty slots.
     */
    fun checkExist(array : MutableList<LinearLayout>) : Boolean{

        for(i in array)
        {
            if(i.childCount > 0)
            {
                if(i.getChildAt(0).tag ==Constants.TAG_FIRSTLEFT || i.getChildAt(0).tag ==Constants.TAG_FIRSTDOWN || i.getChildAt(0).tag ==Constants.TAG_FIRSTRIGHT || i.getChildAt(0).tag ==Constants.TAG_FIRSTUP )
                {
                    return true
                }
            }
        }

        return false
    }



    /**
     * Pressing OK closes this activity.
     */
    override fun showNotSupportDialog() {
        OkDialog.show(this, getString(R.string.error_do_not_support_ble), false)
            .setOnOkListener(object : OnOkListener {
                override fun notifyOk() {
                    finish()
                }
            })

    }

    /**
     * Pressing OK resets the service state to NONE and hides any loading dialog still shown. It
     * also switches the Bluetooth icon and title to the disconnected look.
     */
    override fun showDoNotConnectTruebot() {
        OkDialog.show(this, getString(R.string.do_not_connect_truebot), false)
            .setOnOkListener(object : OnOkListener {
                override fun notifyOk() {
                    mainPresenter?.bluetoothService?.state = BluetoothService.BLUETOOTH_STATUS.NONE
                    hideLoadingDialog()
                    changeBluetoothImg(false)
                }
            })
    }

    /**
     * Puts an element into the palette layout that matches its concrete type, setting its tag
     * first so the play handler and checkExist can read it. Left, up and hand types are accepted
     * only for PLAYERONE; right and down types only for PLAYERTWO. Any other player, including
     * null, adds nothing and leaves the tag unchanged.
     */
    fun insertInsectToLayout(actionElement: ActionElement) {

        if (actionElement is FirstLeft) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {
                    actionElement.tag = Constants.TAG_FIRSTLEFT
                    findViewById<LinearLayout>(R.id.btn_first_left).addView(actionElement)
                }
                ActionElement.WhichPlayer.PLAYERTWO -> {
                }
                null -> {}
            }

        } else if (actionElement is FirstRight) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {}

                ActionElement.WhichPlayer.PLAYERTWO ->{
                    actionElement.tag = Constants.TAG_FIRSTRIGHT
                    findViewById<LinearLayout>(R.id.btn_first_right).addView(actionElement)

                }
                null -> {}
            }
        } else if (actionElement is FirstUp) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {
                    actionElement.tag = Constants.TAG_FIRSTUP
                    findViewById<LinearLayout>(R.id.btn_first_up).addView(actionElement)
                }
                ActionElement.WhichPlayer.PLAYERTWO -> {
                }
                null -> {}
            }
        } else if (actionElement is FirstDown) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {}

                ActionElement.WhichPlayer.PLAYERTWO ->{
                    actionElement.tag = Constants.TAG_FIRSTDOWN
                    findViewById<LinearLayout>(R.id.btn_first_down).addView(actionElement)

                }
                null -> {}
            }
        } else if (actionElement is TwoLeft) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {
                    actionElement.tag = Constants.TAG_TWOLEFT
                    findViewById<LinearLayout>(R.id.btn_two_left).addView(actionElement)
                }

                ActionElement.WhichPlayer.PLAYERTWO -> {}
                null -> {}
            }
        } else if (actionElement is TwoRight) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {}
                ActionElement.WhichPlayer.PLAYERTWO ->{
                    actionElement.tag = Constants.TAG_TWORIGHT
                    findViewById<LinearLayout>(R.id.btn_two_right).addView(actionElement)
                }
                null -> {}
            }
        } else if (actionElement is TwoUp) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {
                    actionElement.tag = Constants.TAG_TWOUP
                    findViewById<LinearLayout>(R.id.btn_two_up).addView(actionElement)
                }

                ActionElement.WhichPlayer.PLAYERTWO->{}
                null -> {}
            }
        } else if (actionElement is TwoDown) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {}

                ActionElement.WhichPlayer.PLAYERTWO ->{
                    actionElement.tag = Constants.TAG_TWODOWN
                    findViewById<LinearLayout>(R.id.btn_two_down).addView(actionElement)
                }
                null -> {}
            }
        } else if (actionElement is ThreeLeft) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {
                    actionElement.tag = Constants.TAG_THREELEFT
                    findViewById<LinearLayout>(R.id.btn_three_left).addView(actionElement)
                }

                ActionElement.WhichPlayer.PLAYERTWO ->{}
                null -> {}
            }
        } else if (actionElement is ThreeRight) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {}

                ActionElement.WhichPlayer.PLAYERTWO ->{
                    actionElement.tag = Constants.TAG_THREERIGHT
                    findViewById<LinearLayout>(R.id.btn_three_right).addView(actionElement)

                }
                null -> {}
            }
        } else if (actionElement is ThreeUp) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {
                    actionElement.tag = Constants.TAG_THREEUP
                    findViewById<LinearLayout>(R.id.btn_three_up).addView(actionElement)
                }

                ActionElement.WhichPlayer.PLAYERTWO ->{}
                null -> {}
            }
        } else if (actionElement is ThreeDown) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {}

                ActionElement.WhichPlayer.PLAYERTWO -> {
                    actionElement.tag = Constants.TAG_THREEDOWN
                    findViewById<LinearLayout>(R.id.btn_three_down).addView(actionElement)
                }
                null -> {}
            }
        } else if (actionElement is Hand) {
            when (actionElement.whichPlayer) {
                ActionElement.WhichPlayer.PLAYERONE -> {
                    actionElement.tag= Constants.TAG_HAND
                    findViewById<LinearLayout>(R.id.btn_hand).addView(actionElement)
                }

                ActionElement.WhichPlayer.PLAYERTWO ->{}
                null -> {}
            }
        }

    }



    override fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Forwards results to the presenter; the result is dropped while the presenter is null.
     */
    override fun sendPluginResult(pluginResult: PluginResult, callbackId: String) {
        mainPresenter?.sendPluginResult(pluginResult, callbackId)
    }


    /**
     * Every property is looked up once, when the holder is constructed. Construct it only after
     * setContentView, or the lookups return null.
     */
    inner class Viewholder{

        internal val btnFirstLeft = findViewById<LinearLayout>(R.id.btn_first_left)
        internal val btnFirstRight = findViewById<LinearLayout>(R.id.btn_first_right)
        internal val btnFirstUp = findViewById<LinearLayout>(R.id.btn_first_up)
        internal val btnFirstDown = findViewById<LinearLayout>(R.id.btn_first_down)

        internal val btnTwoLeft = findViewById<LinearLayout>(R.id.btn_two_left)
        internal val btnTwoRight  = findViewById<LinearLayout>(R.id.btn_two_right)
        internal val btnTwoUp  = findViewById<LinearLayout>(R.id.btn_two_up)
        internal val btnTwoDown  = findViewById<LinearLayout>(R.id.btn_two_down)

        internal val btnThreeLeft  = findViewById<LinearLayout>(R.id.btn_three_left)
        internal val btnThreeRight  = findViewById<LinearLayout>(R.id.btn_three_right)
        internal val btnThreeUp  = findViewById<LinearLayout>(R.id.btn_three_up)
        internal val btnThreeDown  = findViewById<LinearLayout>(R.id.btn_three_down)

        internal val btnHand  = findViewById<LinearLayout>(R.id.btn_hand)
        /**
         * initLayouts attaches MyTrashListener to this layout.
         */
        internal val btnTrash  = findViewById<LinearLayout>(R.id.btn_trash)


    }

    /**
     * Nothing further is done when permission is granted.
     */
    override fun onPermissionGranted(grantedPermissions: List<String>) {

    }

    override fun onPermissionDenied(
        grantedPermissions: List<String>,
        deniedPermissions: List<String>
    ) {

        // A single dialog reports the denial; nothing else in this method stops the user from
        // connecting.
        this@MainActivity.showOKDialog(getString(R.string.info_permission_do_not_have))
    }


    /**
     * Stays null until onCreate assigns it. Most callers use safe calls, but changeBluetoothImg
     * and the requestCode 1 branch of onActivityResult use !! and assume it is set.
     */
    var mainPresenter: MainContract.Presenter? = null

    /**
     * The connected state shows the device's name as the title. It reads through the presenter
     * with !!, so it requires mainPresenter to be set.
     */
    override fun changeBluetoothImg(isConnect: Boolean) {

        if (isConnect) {

            findViewById<ImageView>(R.id.btn_bluetooth).setImageResource(R.drawable.bluetooth_ico)
            findViewById<TextView>(R.id.txt_title).text =
                mainPresenter!!.bluetoothService.device.name

        } else {
            findViewById<TextView>(R.id.txt_title).setText(R.string.do_not_connect_bt_title)
            findViewById<ImageView>(R.id.btn_bluetooth)
                .setImageResource(R.drawable.bluetooth_ico_off)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any OK result whose code is not GPS_SETTING_CODE also calls turnOnGPS before falling through to the
        // requestCode handling below.
        if(resultCode == Activity.RESULT_OK) {
            // An OK result for GPS_SETTING_CODE retries the Bluetooth connect through the
            // presenter.
            if (requestCode == Constants.DEFAULTS.GPS_SETTING_CODE) {
                Log.d("GPS", "onActivityResult: SUCCESS")
                mainPresenter?.connectBluetooth()
            }else{
                Log.d("GPS", "onActivityResult: Fail")

                GpsSetting(this@MainActivity).turnOnGPS()

            }
        }
        else
        {
            // A non-OK result while GPS is still off shows the GPS dialog and returns, so none of
            // the requestCode handling below runs. With GPS on, the result falls through.
            if(!GpsSetting(this@MainActivity).gpsPermissionCheck())
            {
                var msg = getString(R.string.info_permission_do_not_gps_have)
                showGpsSettingMessage(msg)
                return
            }
        }


        // Request codes 1, 2 and 3 are handled here. Other codes go only through the GPS block
        // above.
        when (requestCode) {

            1 -> {

                // Returns early without a presenter, because the branch below dereferences it with
                // !!.
                if (mainPresenter == null) return

                //결과가 있을때
                if (resultCode == Activity.RESULT_OK) {

                    mainPresenter?.connectTrueTrueBot(data)

                } else {

                    // Without an OK result, the state becomes READ_ACTION only when a device is
                    // known and still connected. Otherwise it becomes NONE, so a cancelled
                    // selection leaves the service idle.
                    if (mainPresenter!!.bluetoothService.device != null) {
                        if (mainPresenter!!.isConnectBT()) {
                            mainPresenter!!.bluetoothService.state =
                                BluetoothService.BLUETOOTH_STATUS.READ_ACTION
                        } else
                            mainPresenter!!.bluetoothService.state =
                                BluetoothService.BLUETOOTH_STATUS.NONE

                    } else
                        mainPresenter!!.bluetoothService.state =
                            BluetoothService.BLUETOOTH_STATUS.NONE
                }
                // The service receives the code 1 result in every case, after the state has been
                // set above.
                mainPresenter!!.bluetoothService.onActivityResult(requestCode,resultCode,data)
            }

            3 -> {
                // Code 3 is passed straight to the service with its result unchanged.
                mainPresenter?.bluetoothService?.onActivityResult(requestCode, resultCode, data)
            }

            2 -> {

                // Code 2 starts a device scan only on an OK result; any other result does nothing.
                if (resultCode == Activity.RESULT_OK) {
                    mainPresenter?.bluetoothService?.scanDevice()
                }


            }


        }
    }

    /**
     * Shows msg and, when the user presses OK, asks GpsSetting to turn GPS on. It does not
     * connect; the later OK result for GPS_SETTING_CODE does that.
     */
    fun showGpsSettingMessage(msg : String)
    {
        OkDialog.show(this@MainActivity, msg, false)
            .setOnOkListener(object : OnOkListener {

                override fun notifyOk() {
                    GpsSetting(this@MainActivity).turnOnGPS()
                }

            })
    }

    override fun onStop() {
        Log.d(Constants.LOG_TAG, "MainActivity onStop")
        super.onStop()
    }

    override fun onDestroy() {
        // Bluetooth is disconnected through the presenter before the framework teardown in
        // super.onDestroy.
        mainPresenter?.disConnectBluetooth()
        super.onDestroy()
    }
}
