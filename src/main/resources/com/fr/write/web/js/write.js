// The write view: the cells that have a widget can be filled in (click, type, Enter or leave);
// a value goes to the view at once (write_cell). FR.changeRows (the toolbar's append and delete
// buttons) appends a row after or deletes the block of the cell last clicked, one that expands
// down (append_row, delete_row), and shows the page anew; a failure is shown in an alert.
(function () {
    FR.selected = null;

    function edit(td) {
        if (td.getElementsByTagName('input').length > 0) {
            return;
        }
        FR.selected = td.getAttribute('cr');
        var old = td.textContent;
        var input = document.createElement('input');
        // The cell's own value (cv), not what its present shows.
        input.value = td.hasAttribute('cv') ? JSON.parse(td.getAttribute('cv')) : old;
        input.style.width = (td.clientWidth - 6) + 'px';
        td.innerHTML = '';
        td.appendChild(input);
        input.focus();
        var done = false;
        function commit() {
            if (done) {
                return;
            }
            done = true;
            var value = input.value;
            FR.ask('write_cell', '&reportIndex=' + FR.reportIndex + '&cr=' + td.getAttribute('cr') + '&value=' + encodeURIComponent(value), function (jo) {
                td.innerHTML = '';
                td.appendChild(document.createTextNode(jo.success ? value : old));
                if (jo.success) {
                    td.setAttribute('cv', JSON.stringify(value));
                }
            });
        }
        input.onblur = commit;
        input.onkeydown = function (e) {
            if (e.keyCode === 13) {
                commit();
            }
        };
    }

    FR.afterPage = function () {
        var cells = document.querySelectorAll('#fr-content td[widget]');
        for (var i = 0; i < cells.length; i++) {
            cells[i].onclick = function () {
                edit(this);
            };
        }
    };

    FR.changeRows = function (cmd) {
        if (!FR.selected) {
            alert('Click a cell first');
            return;
        }
        FR.ask(cmd, '&reportIndex=' + FR.reportIndex + '&cr=' + FR.selected, function (jo) {
            if (!jo.success) {
                alert(jo.message);
            }
            FR.selected = null;
            FR.showPage(FR.reportIndex, FR.pageNumber);
        });
    };

    FR.start();
})();
