package net.melbeZo.fexplorer;

import com.sydalia.ui.file.imi.FileViewActivity_HTTP;

/**
 * The remote tab of the file explorer pager: the router's card, browsed over HTTP.
 */
public class RemoteExplorerFragment extends FileViewActivity_HTTP {
}
