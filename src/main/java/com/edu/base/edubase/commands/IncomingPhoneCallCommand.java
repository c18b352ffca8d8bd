package com.edu.base.edubase.commands;

/**
 * 来电话事件
 */

public class IncomingPhoneCallCommand extends BaseAndroidCommand {
}
