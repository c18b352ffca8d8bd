package com.edu.base.edubase.commands;

/**
 * Dismiss command used by android
 */
public class DismissCommand extends BaseAndroidCommand {
}
