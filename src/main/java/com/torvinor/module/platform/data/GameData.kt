package com.torvinor.module.platform.data

/** The game's role data handed to the platform on enter game and level up. */
class GameData
