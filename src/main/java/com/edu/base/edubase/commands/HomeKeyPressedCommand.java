package com.edu.base.edubase.commands;

/**
 * 在home界面或锁屏界面时点击了某个按键
 */

public class HomeKeyPressedCommand extends BaseAndroidCommand {
}
