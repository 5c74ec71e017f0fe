package com.beldedex.ottt.entity;

/**
 * A downloaded file's entry; its users only pass it around.
 */
public class FileInfo {
}
