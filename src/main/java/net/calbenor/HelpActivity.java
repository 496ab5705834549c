package net.calbenor;

/**
 * The drawer's help entry: the app information screen (version and copyright).
 */
public class HelpActivity extends AppInfoActivity {
}
