/* Element lookup by id, the one helper the tutorial page uses. */
function $(id) { return document.getElementById(id); }
