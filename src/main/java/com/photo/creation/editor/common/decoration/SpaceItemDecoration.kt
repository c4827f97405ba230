package com.photo.creation.editor.common.decoration

import app.ui.decoration.GridSpacingDecoration

/**
 * A 4 dp gap around each cell of the share page's grid.
 */
class SpaceItemDecoration : GridSpacingDecoration(4f)
