package com.landaren.game

import android.app.Activity

/** The stand-in game's one activity. */
class GameActivity : Activity()
